/*
 * Converts StationParameter values into VHF channel records and general settings and writes them
 * to the radio over F2xProto. write indexes parameters under "SimpleClassName:ID" keys.
 * settingsWrite builds every record before it enters programming mode and sets the pause flag. It
 * then saves each channel with up to four attempts and the general settings with up to four
 * attempts, resets the radio, waits two seconds and clears the flag. Each IOException thrown after
 * the flag is set clears it first, and progress and cancellation are checked after every saved
 * channel.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.TxToneStationParameter;

/**
 *
 * Класс записи параметров УКВ радиостанции
 * 
 */
public class VHFMobileRadioParametersWriter implements ParametersWriter {
    private final F2xProto proto;

    public VHFMobileRadioParametersWriter(F2xProto proto) {
        this.proto = proto;
    }

    protected String getVHFRxFrequencyKey(int chNo) {
        return "VHFRxFrequencyStationParameter:" + chNo;
    }

    protected String getVHFTxFrequencyKey(int chNo) {
        return "VHFTxFrequencyStationParameter:" + chNo;
    }
    
    /**
     * Builds one record for each channel from 1 to NOF_CHANNELS in order. Every channel must have
     * a ChannelNameStationParameter in the map, because chName is dereferenced without a null
     * check. Each (int) or (boolean) cast of getValue() needs a boxed value of that type,
     * otherwise it throws. SqlType is derived from the RX tone, which is set before it: a nonzero
     * tone index gives 1 and zero gives 0.
     */
    private List<RadioSettingsParser.ChSettings> getChannelSettings(final Map<String, StationParameter> map) {
        List<RadioSettingsParser.ChSettings> data = new LinkedList<>();
        
        for (int i = 1; i <= VHFMobileRadioSettingsParser.NOF_CHANNELS; i++) {
            final StationParameter chName = map.get("ChannelNameStationParameter:" + i);
            final StationParameter RxFrequency = map.get(getVHFRxFrequencyKey(i));
            final StationParameter TxFrequency = map.get(getVHFTxFrequencyKey(i));
            final StationParameter RxTone = map.get("RxToneStationParameter:" + i);
            final StationParameter TxTone = map.get("TxToneStationParameter:" + i);
            final StationParameter ChannelOn = map.get("ChannelOnStationParameter:" + i);
            final StationParameter TxPower = map.get("TxPowerStationParameter:" + i);
            final StationParameter BW = map.get("ChannelBWStationParameter:" + i);
            final StationParameter SQL = map.get("ChannelSQLLevelStationParameter:" + i);
            final StationParameter Scan = map.get("ChannelScanListStationParameter:" + i);
            VHFMobileRadioSettingsParser.VHFMobileRadioChSettings s = new VHFMobileRadioSettingsParser.VHFMobileRadioChSettings();
            s.ChNo = i;

            //ChName
            byte[] name;
            // The name is uppercased and encoded as cp1251, falling back to the platform charset
            // if cp1251 is unavailable.
            String n = chName.toString().toUpperCase();
            try {
                name = n.getBytes("cp1251");
            } catch (UnsupportedEncodingException ex) {
                name = n.getBytes();
            }
            if (name.length != 0) {
                // The name is cut to the label size, so an RXChLabel of N bytes keeps only the
                // first N bytes. The same bytes go into TXChLabel, so that array must be at least
                // as long as RXChLabel.
                int len = (s.RXChLabel.length > name.length) ? name.length : s.RXChLabel.length;
                for (int k = 0; k < len; k++)
                    s.RXChLabel[k] = s.TXChLabel[k] = name[k];
                s.ShowChLabel = true;
            } else {
                s.ShowChLabel = false;
            }

            //RX Freq
            if(RxFrequency != null)
                s.FreqRX = (int) RxFrequency.getValue();

            //TX Freq
            if(TxFrequency != null)
                s.FreqTX = (int) TxFrequency.getValue();

            //On/Off
            if(ChannelOn != null) {
                // A null value leaves isOn at the new record's default.
                Object isOn = ChannelOn.getValue();
                if (isOn != null)
                    s.isOn = (boolean) isOn;
            }

            //Power
            if (TxPower != null)
                switch ((int) TxPower.getValue()) {
                    // This reverses the reader's mapping: index 0 becomes radio code 3, and 1 to 3
                    // become codes 0 to 2. Any other index leaves TXPwr at its default.
                    case (0):
                        s.TXPwr = 3;
                        break;
                    case (1):
                        s.TXPwr = 0;
                        break;
                    case (2):
                        s.TXPwr = 1;
                        break;
                    case (3):
                        s.TXPwr = 2;
                        break;
                }
            
            if (BW != null)
                 s.BW = (boolean) BW.getValue();
            
            //SQL
            if (SQL != null)
                s.SqlLev = (int) SQL.getValue();

            //RX tone
            if (RxTone != null)
                s.SubToneRX = TxToneStationParameter.getToneIdx((String) RxTone.getValue());
            
            //Scanlist
            if (Scan != null)
                switch ((int) Scan.getValue()) {
                    // This reverses the reader's mapping, turning list indices 0 to 5 into scan
                    // codes 0, 1, 4, 5, 6 and 7. Any other index leaves ScanProperty unchanged.
                    case(0):
                        s.ScanProperty = 0;
                        break;
                    case(1):
                        s.ScanProperty = 1;
                        break;
                    case(2):
                        s.ScanProperty = 4;
                        break;
                    case(3):
                        s.ScanProperty = 5;
                        break;
                    case(4):
                        s.ScanProperty = 6;
                        break;
                    case(5):
                        s.ScanProperty = 7;
                        break;
                }

            //TX tone
            if (s.SubToneRX != 0)
                s.SqlType = 1; //CT/DCS
            else
                s.SqlType = 0; //Mute
            // Tone names are turned into indices by TxToneStationParameter.getToneIdx, the same
            // lookup used for the RX tone.
            if (TxTone != null)
                s.SubToneTX = TxToneStationParameter.getToneIdx((String) TxTone.getValue());
            
            data.add(s);
        }
        return data;
    }
    
    /**
     * Every value comes from the parameter with ID 1. KeyFunc01 to KeyFunc05 fill gsFPKey3Func to
     * gsFPKey7Func, and missing parameters leave the new object's defaults.
     */
    private RadioSettingsParser.GeneralSettings getGenSettings(final Map<String, StationParameter> map) throws IOException {
        VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings s = new VHFMobileRadioSettingsParser.VHFMobileRadioGeneralSettings();

        StationParameter p = map.get("KeyFunc01MobileStationParameter:1");
        if (p != null)
            s.gsFPKey3Func = (int) p.getValue();

        p = map.get("KeyFunc02MobileStationParameter:1");
        if (p != null)
            s.gsFPKey4Func = (int) p.getValue();
 
        p = map.get("KeyFunc03MobileStationParameter:1");
        if (p != null)
            s.gsFPKey5Func = (int) p.getValue();

        p = map.get("KeyFunc04MobileStationParameter:1");
        if (p != null)
            s.gsFPKey6Func = (int) p.getValue();
 
        p = map.get("KeyFunc05MobileStationParameter:1");
        if (p != null)
            s.gsFPKey7Func = (int) p.getValue();

        //TOT
        p = map.get("PTTTimeoutStationParameter:1");
        if (p != null)
            s.gsTOT = (int) p.getValue();
        
        //KeyToneDurationStationParameter
        p = map.get("KeyToneDurationStationParameter:1");
        if (p != null)
            s.gsCallToneInterval = (int) p.getValue();
        
        //KeyTone
        p = map.get("KeyToneStationParameter:1");
        if (p != null)
            s.gsCallTone = (int) p.getValue();
      
        //ScanMode
        p = map.get("ScanModeStationParameter:1");
        if (p != null)
            s.gsScanMode = (int) p.getValue();

        //ScanPriorityChannel
        p = map.get("ScanPriorityChannelStationParameter:1");
        if (p != null) 
            s.gsScanPriorityCh = (int) p.getValue();
        
        return s;
    }
    
    /**
     * All records are built before programming mode is entered, so conversion errors surface
     * before anything is sent to the radio.
     */
    protected void settingsWrite(String path, final Map<String, StationParameter> map) throws IOException {
        List<RadioSettingsParser.ChSettings> data = getChannelSettings(map);
        RadioSettingsParser.GeneralSettings genSettings = getGenSettings(map);
                
        if (!proto.C_Prog())
            throw new IOException("Ошибка входа в режим программирования!");
        
        // With 16 channels the integer step is 6, so progress ends at 96.
        long progressStep = 100 / data.size();
        long progress = 0;
        
        proto.setPauseKa(true);
        for (RadioSettingsParser.ChSettings s : data) {
            boolean ret = false;
            // Each channel gets at most four save attempts.
            int rtr = 4;
            // Any exception counts as a failed attempt and is logged to stderr with the channel
            // number.
            while (rtr-- != 0)
                try {
                    proto.C_ChSettingsSave(s);
                    ret = true;
                    break;
                } catch (Exception ex) {
                    System.err.println("CH: " + s.ChNo + ", exception - " + ex.getMessage());
                }
            // After four failures the write stops; channels saved earlier are not rolled back, and
            // no reset is sent.
            if (!ret) {
                proto.setPauseKa(false);
                throw new IOException("Ошибка соединения с радиостанцией!");
            }
            if (progressController != null) {
                progressController.updateProgress((int) (progress += progressStep));
                // A stop request is noticed only after a channel has been saved, and it throws
                // without resetting the radio.
                if (progressController.isStopped()) {
                    proto.setPauseKa(false);
                    throw new IOException("Операция прервана.");
                }
            }
        }

        // The general settings follow the channels, with up to four attempts.
        int rtr = 4;
        boolean ret = false;
        // The loop ends at the first true result. Exceptions from C_GenSettingsSave are not caught
        // here and pass to the caller with the pause flag still set.
        while (!ret && rtr-- != 0)
            ret = proto.C_GenSettingsSave(genSettings);
        if (!ret) {
            proto.setPauseKa(false);
            throw new IOException("Ошибка соединения с радиостанцией!");
        }
        
        // Reset, a two-second wait and clearing the pause flag end the write, in the same order as
        // the reader; an interrupt only shortens the wait.
        proto.C_Reset();
        try { Thread.sleep(2000); } catch (InterruptedException ex) { }
        proto.setPauseKa(false);
    }
    
    private ProgressController progressController = null;
    
    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }
    
    /**
     * Parameters are keyed exactly as in the reader, so a later parameter with the same class and
     * ID replaces an earlier one.
     */
    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {
        Map<String, StationParameter> map = new HashMap<>();
        for (StationParameter p : pl)
            map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);        
        settingsWrite(path, map);
    }
}
