/*
 * Writes the radio's channel table and general settings from the caller's StationParameter objects
 * through F2xProto. write indexes the parameters by simple class name and ID and runs
 * settingsWrite once. settingsWrite builds 128 channel records from the map and lays them into a
 * 1024-byte image at offsets taken from ChID. It sends the first 1008 bytes in 16-byte blocks,
 * then sends the general settings at offset 1024 and calls C_Reset. The pause set with setPauseKa
 * covers the whole transfer, and write's finally clears it however the transfer ends.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.TxToneStationParameter;

public class VHFHandheldRadioParametersWriter implements ParametersWriter {

    private final F2xProto proto;
    /**
     * Null until setProgressController is called; while it is null no progress is reported and the
     * stop check never runs.
     */
    private ProgressController progressController = null;

    public VHFHandheldRadioParametersWriter(F2xProto proto) {
        this.proto = proto;
    }

    protected String getVHFRxFrequencyKey(int chNo) {
        return "VHFRxFrequencyF140T175StationParameter:" + chNo;
    }

    protected String getVHFTxFrequencyKey(int chNo) {
        return "VHFTxFrequencyF140T175StationParameter:" + chNo;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Builds one record per ChID from 1 to 128, with ChNo cycling 1 to 16, e.g. ChID 20 gets ChNo
     * 4. A missing parameter leaves that field at the record's default. A present one must return
     * a non-null value of the cast type, Integer, Boolean or a tone String, or the cast throws;
     * only ChannelOn tolerates a null value.
     */
    private List<RadioSettingsParser.ChSettings> getChannelSettings(Map<String, StationParameter> map) {
        List<RadioSettingsParser.ChSettings> data = new LinkedList<>();

        for (int i = 1; i <= 128; i++) {
            StationParameter VHFRxFrequency = map.get(getVHFRxFrequencyKey(i));
            StationParameter VHFTxFrequency = map.get(getVHFTxFrequencyKey(i));
            StationParameter RxTone = map.get("RxToneStationParameter:" + i);
            StationParameter TxTone = map.get("TxToneStationParameter:" + i);
            StationParameter ChannelOn = map.get("ChannelOnStationParameter:" + i);
            StationParameter TxPower = map.get("TxPowerStationParameter:" + i);
            StationParameter BW = map.get("ChannelBWStationParameter:" + i);
            StationParameter SQL = map.get("ChannelSQLLevelStationParameter:" + i);
            StationParameter Scan = map.get("ChannelScanListStationParameter:" + i);

            VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings s = new VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings();

            s.ChID = i;
            s.ChNo = (s.ChID - 1) % 16 + 1;

            if (VHFRxFrequency != null) {
                s.FreqRX = (int) VHFRxFrequency.getValue();
            }
            if (VHFTxFrequency != null) {
                s.FreqTX = (int) VHFTxFrequency.getValue();
            }
            if (ChannelOn != null) {
                Object isOn = ChannelOn.getValue();
                if (isOn != null) {
                    s.isOn = (boolean) isOn;
                }
            }
            if (TxPower != null) {
                // Parameter power 0 becomes device code 3, and 1, 2, 3 become 0, 1, 2, reversing
                // the reader's mapping; any other value leaves the default.
                switch ((int) TxPower.getValue()) {
                    case 0:
                        s.TXPwr = 3;
                        break;
                    case 1:
                        s.TXPwr = 0;
                        break;
                    case 2:
                        s.TXPwr = 1;
                        break;
                    case 3:
                        s.TXPwr = 2;
                        break;
                }
            }
            if (BW != null) {
                s.BW = (boolean) BW.getValue();
            }
            if (SQL != null) {
                s.SqlLev = (int) SQL.getValue();
            }
            if (RxTone != null) {
                s.SubToneRX = TxToneStationParameter.getToneIdx((String) RxTone.getValue());
            }
            if (Scan != null) {
                // List positions 0 to 5 become device scan codes 0, 1, 4, 5, 6 and 7, e.g. 3
                // becomes 5; other values leave the default.
                switch ((int) Scan.getValue()) {
                    case 0:
                        s.ScanProperty = 0;
                        break;
                    case 1:
                        s.ScanProperty = 1;
                        break;
                    case 2:
                        s.ScanProperty = 4;
                        break;
                    case 3:
                        s.ScanProperty = 5;
                        break;
                    case 4:
                        s.ScanProperty = 6;
                        break;
                    case 5:
                        s.ScanProperty = 7;
                        break;
                }
            }
            // SqlType depends on SubToneRX, so this step must stay after the RX tone is set: a
            // nonzero tone index gives 1, and 0 gives 0.
            if (s.SubToneRX != 0) {
                s.SqlType = 1;
            } else {
                s.SqlType = 0;
            }
            if (TxTone != null) {
                s.SubToneTX = TxToneStationParameter.getToneIdx((String) TxTone.getValue());
            }

            data.add(s);
        }

        return data;
    }

    /**
     * Fills a fresh general-settings object from the parameters with ID 1, keeping defaults where
     * one is missing, and returns its serialized bytes for offset 1024. A true energy save value
     * becomes 1, false becomes 0.
     */
    private byte[] getGenSettings(Map<String, StationParameter> map) throws IOException {
        VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings s = new VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings();

        StationParameter p = map.get("KeyFunc01HandheldStationParameter:1");
        if (p != null) {
            s.gsFPKey1Func = (int) p.getValue();
        }

        p = map.get("KeyFunc02HandheldStationParameter:1");
        if (p != null) {
            s.gsFPKey2Func = (int) p.getValue();
        }

        p = map.get("KeyFunc03HandheldStationParameter:1");
        if (p != null) {
            s.gsFPKey3Func = (int) p.getValue();
        }

        p = map.get("PTTTimeoutStationParameter:1");
        if (p != null) {
            s.gsTOT = (int) p.getValue();
        }

        p = map.get("KeyToneDurationStationParameter:1");
        if (p != null) {
            s.gsCallTone1Interval = (int) p.getValue();
        }

        p = map.get("KeyToneStationParameter:1");
        if (p != null) {
            s.gsCallTone1 = (int) p.getValue();
        }

        p = map.get("ScanModeStationParameter:1");
        if (p != null) {
            s.gsScanMode = (int) p.getValue();
        }

        p = map.get("ScanPriorityChannelStationParameter:1");
        if (p != null) {
            s.gsScanPriorityCh = (int) p.getValue();
        }

        p = map.get("EnergySaveStationParameter:1");
        if (p != null) {
            s.gsEnergySave = ((boolean) p.getValue()) ? 1 : 0;
        }

        return s.getData();
    }

    /**
     * Runs the transfer once; an IOException from C_Write propagates with the pause still set and
     * is cleared by write's finally.
     */
    protected void settingsWrite(String path, Map<String, StationParameter> map) throws IOException {
        List<RadioSettingsParser.ChSettings> data = getChannelSettings(map);
        // 1024 bytes hold exactly 128 records of 8 bytes.
        byte[] chSettingsImage = new byte[1024];

        float step = 1600;
        step /= 1008;
        float progress = 0;
        proto.setPauseKa(true);

        // Build the channel memory image: 8 bytes per channel
        for (RadioSettingsParser.ChSettings s : data) {
            VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings chs = (VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings) s;
            // The record's ChNo is decremented just before serialization, e.g. 16 is stored as 15;
            // this changes the record in the list.
            chs.ChNo--;
            // ChID 1 lands at 0 and ChID 128 at 1016, ending exactly at 1024. A record longer than
            // the space left stops the layout, and later channels stay zero.
            int offset = (chs.ChID - 1) * 8;
            byte[] ch = chs.getData();

            if (offset + ch.length > chSettingsImage.length) {
                break;
            }

            System.arraycopy(ch, 0, chSettingsImage, offset, ch.length);
        }

        // Only offsets 0 to 992 are sent, 63 blocks covering ChIDs 1 to 126, and image bytes 1008
        // to 1023 are not written. Progress adds 1600/1008 ≈ 1.587 before each cast, so the
        // reports go 1, 3, 4 and so on up to about 100.
        for (int offset = 0; offset < 1008; offset += 16) {
            proto.C_Write(Arrays.copyOfRange(chSettingsImage, offset, offset + 16), offset, progressController);
            if (progressController != null) {
                progressController.updateProgress((int) (progress += step));
                // A stop request is acted on only after a whole block has been written.
                if (progressController.isStopped()) {
                    proto.setPauseKa(false);
                    throw new IOException("Операция прервана.");
                }
            }
        }

        byte gsData[] = getGenSettings(map);
        proto.C_Write(gsData, 1024, progressController);

        // The reset comes only after the channel blocks and the general block have both been
        // written.
        proto.C_Reset();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        proto.setPauseKa(false);
    }

    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {
        // The key format is the same as the reader's, so both classes address the same parameters.
        Map<String, StationParameter> map = new HashMap<>();
        for (StationParameter p : pl) {
            map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
        }
        // Unlike the reader, a failed write is not retried. The keep-alive resumes however it ends.
        try {
            settingsWrite(path, map);
        } finally {
            proto.setPauseKa(false);
        }
    }
}
