/*
 * Reads a VHF radio's channel and general settings over F2xProto and copies them into
 * StationParameter objects. The public read indexes the given parameters under
 * "SimpleClassName:ID" keys. The protected read then enters programming mode, fetches channel and
 * general settings with the pause flag set, resets the radio, waits two seconds, clears the flag,
 * and only then parses. Channel values are applied later on the Swing event thread through
 * invokeLater, while general values are set directly on the calling thread. A progress controller
 * set beforehand is passed to the channel fetch and is also advanced during parsing.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;

/**
 *
 * Класс чтения параметров УКВ радиостанции
 * 
 */
public class VHFMobileRadioParametersReader implements ParametersReader {

    private final F2xProto proto;
    /**
     * Created once and reused for every read; it is handed to both the channel fetch and the
     * general-settings fetch.
     */
    private VHFMobileRadioSettingsParser settingsParser = new VHFMobileRadioSettingsParser();

    public VHFMobileRadioParametersReader(F2xProto proto) {
        this.proto = proto;
    }

    /**
     * Builds the lookup key in the same "SimpleName:ID" form that the public read uses, so channel
     * 3 gives "VHFRxFrequencyStationParameter:3".
     */
    protected String getVHFRxFrequencyKey(int chNo) {
        return "VHFRxFrequencyStationParameter:" + chNo;
    }

    protected String getVHFTxFrequencyKey(int chNo) {
        return "VHFTxFrequencyStationParameter:" + chNo;
    }

    /**
     * Counts the bytes before the first zero, or the whole array if it has no zero, so
     * {'A','B',0,'C'} gives 2.
     */
    private int strlen(byte[] str) {
        int ret = 0;
        while ((ret < str.length) && ( str[ret] != 0 ))
            ret++;
        return ret;
    }

    
    /**
     * A null set means the fetch returned nothing and is reported as IOException; a set that is
     * not VHFMobileRadioGeneralSettings fails the cast. Every key uses ID 1, and any parameter
     * missing from the map is skipped.
     */
    protected void parseGenSettings(RadioSettingsParser.GeneralSettings set, final Map<String, StationParameter> map) throws IOException {
        if (set == null)
            throw new IOException("Ошибка соединения с радиостанцией!");
        VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings s = (VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings) set;
        // The five key-function parameters are offset by two from the radio fields: KeyFunc01
        // takes gsFPKey3Func, up to KeyFunc05 taking gsFPKey7Func.
        StationParameter p = map.get("KeyFunc01MobileStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsFPKey3Func));

        p = map.get("KeyFunc02MobileStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsFPKey4Func));
 
        p = map.get("KeyFunc03MobileStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsFPKey5Func));

        p = map.get("KeyFunc04MobileStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsFPKey6Func));
 
        p = map.get("KeyFunc05MobileStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsFPKey7Func));

        //TOT
        p = map.get("PTTTimeoutStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsTOT));
        
        //KeyToneDurationStationParameter
        p = map.get("KeyToneDurationStationParameter:1");
        if (p != null) {
            // The radio value is divided by 1000 and shown with the " с" suffix. For example, 1500
            // gives "1.5 с", 1050 gives "1.05 с", and 2000 gives "2.0 с", which becomes "2 с".
            float d = s.gsCallToneInterval;
            d /= 1000f;
            String arg = Float.toString(d) + " с";
            arg = arg.replace(".0 ", " ");
            p.setValue(arg);
        }
        
        //KeyTone
        p = map.get("KeyToneStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsCallTone));
      
        //ScanMode
        p = map.get("ScanModeStationParameter:1");
        if (p != null)
            p.setValue(Integer.toString(s.gsScanMode));

        //ScanPriorityChannel
        p = map.get("ScanPriorityChannelStationParameter:1");
        if (p != null) 
            p.setValue(Integer.toString(s.gsScanPriorityCh));
        
    }
    
    /**
     * Applies one settings record per channel, keyed by channel number; a null array means the
     * fetch failed. Progress advances by an integer step before each channel's values are queued,
     * so 16 channels give a step of 6 and end at 96 rather than 100.
     */
    protected void parseChannelSettings(RadioSettingsParser.ChSettings[] settings, final Map<String, StationParameter> map) throws IOException {
        if (settings == null)
            throw new IOException("Ошибка соединения с радиостанцией!");
        long progressStep = 100 / settings.length;
        long progress = 0;
        for (RadioSettingsParser.ChSettings c : settings) {
            final VHFMobileRadioSettingsParser.VHFMobileRadioChSettings chs = (VHFMobileRadioSettingsParser.VHFMobileRadioChSettings) c;

            // ChID is overwritten with ChNo, so every lookup below uses the channel number.
            chs.ChID = chs.ChNo;
            // Lookups happen on the calling thread; the results are captured as finals for the
            // Runnable.
            final StationParameter chName = map.get("ChannelNameStationParameter:" + chs.ChID);
            final StationParameter VHFRxFrequency = map.get(getVHFRxFrequencyKey(chs.ChID));
            final StationParameter VHFTxFrequency = map.get(getVHFTxFrequencyKey(chs.ChID));
            final StationParameter RxTone = map.get("RxToneStationParameter:" + chs.ChID);
            final StationParameter TxTone = map.get("TxToneStationParameter:" + chs.ChID);
            final StationParameter ChannelOn = map.get("ChannelOnStationParameter:" + chs.ChID);
            final StationParameter TxPower = map.get("TxPowerStationParameter:" + chs.ChID);
            final StationParameter BW = map.get("ChannelBWStationParameter:" + chs.ChID);
            final StationParameter SQL = map.get("ChannelSQLLevelStationParameter:" + chs.ChID);
            final StationParameter Scan = map.get("ChannelScanListStationParameter:" + chs.ChID);
            if (progressController != null)
                progressController.updateProgress((int) (progress += progressStep));

            // Channels whose RX or TX frequency is zero or negative are skipped, so their
            // parameters keep whatever values they already had.
            if ((chs.FreqRX > 0) && (chs.FreqTX > 0)) {
                // invokeLater does not wait, so these setValue calls may run after read has
                // returned.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // An IllegalArgumentException from a setValue, or a failed cp1251 decode,
                        // is swallowed; it skips only the remaining fields of this channel.
                        try {
                            if (VHFRxFrequency != null)
                                VHFRxFrequency.setValue(Integer.toString(chs.FreqRX));
                            if (VHFTxFrequency != null)
                                VHFTxFrequency.setValue(Integer.toString(chs.FreqTX));
                            if (chName != null) {
                                // The label is decoded as cp1251 up to its first zero byte; when
                                // ShowChLabel is false the name is cleared instead.
                                if (chs.ShowChLabel)
                                    chName.setValue(new String(chs.RXChLabel, 0, strlen(chs.RXChLabel), "cp1251"));
                                else
                                    chName.setValue("");
                            }
                            if (RxTone != null)
                                RxTone.setValue(Integer.toString(chs.SubToneRX));
                            if (TxTone != null)
                                TxTone.setValue(Integer.toString(chs.SubToneTX));
                            if (ChannelOn != null)
                                ChannelOn.setValue(chs.isOn ? "Вкл" : "Выкл");
                            if (TxPower != null) {
                                // Radio power codes 0, 1 and 2 become "1", "2" and "3"; any other
                                // code becomes "0". The writer maps these back.
                                switch (chs.TXPwr) {
                                    case 0:
                                        TxPower.setValue("1");
                                        break;
                                    case 1:
                                        TxPower.setValue("2");
                                        break;
                                    case 2:
                                        TxPower.setValue("3");
                                        break;
                                    default:
                                        TxPower.setValue("0");
                                        break;
                                }
                            }
                            if (BW != null)
                                BW.setValue(chs.BW ? "Узкая" : "Широкая");
                            if (SQL != null)
                                SQL.setValue(Integer.toString(chs.SqlLev));
                            if (Scan != null)
                                switch (chs.ScanProperty) {
                                    case (0):
                                        Scan.setValue(Integer.toString(0));
                                        break;
                                    case (1):
                                        Scan.setValue(Integer.toString(1));
                                        break;
                                    case (4):
                                        Scan.setValue(Integer.toString(2));
                                        break;
                                    case (5):
                                        Scan.setValue(Integer.toString(3));
                                        break;
                                    case (6):
                                        Scan.setValue(Integer.toString(4));
                                        break;
                                    case (7):
                                        Scan.setValue(Integer.toString(5));
                                        break;
                                }
                        } catch (IllegalArgumentException | UnsupportedEncodingException ex) {
                        }
                        
                    }
                };
                SwingUtilities.invokeLater(r);
            }
        }
    }

    /**
     * Programming mode must be entered first. Reset and the wait run before the null checks in
     * parsing, so the radio is reset even when a fetch returned null.
     */
    protected void read(String path, final Map<String, StationParameter> map) throws IOException {
        if (!proto.C_Prog())
            throw new IOException("Ошибка входа в режим программирования!");
        
        proto.setPauseKa(true);
        RadioSettingsParser.ChSettings[] settings = proto.C_ChSettingsGet(settingsParser, progressController);
        RadioSettingsParser.GeneralSettings genSettings = proto.C_GenSettingsGet(settingsParser);

        proto.C_Reset();
        // An interrupt cuts the wait short and is swallowed.
        try { Thread.sleep(2000); } catch (InterruptedException ex) { }
        proto.setPauseKa(false);
        
        parseChannelSettings(settings, map);
        // Channels are parsed first; if that throws, no general settings are applied.
        parseGenSettings(genSettings, map);
    }

    /**
     * Null means no progress is reported, either during the fetch or during parsing.
     */
    private ProgressController progressController = null;

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }    
    
    /**
     * If two parameters share a class and ID, the later one in iteration order replaces the
     * earlier.
     */
    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        Map<String, StationParameter> map = new HashMap<>();
        for (StationParameter p : pl)
            map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
        read(path, map);
    }
}
