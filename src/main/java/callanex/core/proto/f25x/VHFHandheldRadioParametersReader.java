/*
 * Reads a handheld VHF radio's channel table and general settings through F2xProto and copies them
 * into the caller's StationParameter objects. The public read indexes the parameters by simple
 * class name and ID, then retries the inner read. The inner read sets setPauseKa(true), fetches
 * the channel blocks at offsets 0 to 992, and clears the pause. It then passes the collected
 * records to parseChannelSettings and finally fetches the general block at offset 1024 for
 * parseGenSettings. Channel values reach the parameters later on the Swing event thread, while
 * general values are set at once; an optional progressController gets percentages from both the
 * block reads and the channel pass.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;

public class VHFHandheldRadioParametersReader implements ParametersReader {

    private final VHFHandheldRadioSettingsParser settingsParser = new VHFHandheldRadioSettingsParser();
    private final F2xProto proto;
    /**
     * Null until setProgressController is called; while it is null every progress update is
     * skipped.
     */
    private ProgressController progressController = null;

    public VHFHandheldRadioParametersReader(F2xProto proto) {
        this.proto = proto;
    }

    /**
     * Keys follow the map's format of parameter simple class name, a colon and the ID, so channel
     * 5 looks up "...:5"; being protected, a subclass can point channel frequencies at another
     * parameter class.
     */
    protected String getVHFRxFrequencyKey(int chNo) {
        return "VHFRxFrequencyF140T175StationParameter:" + chNo;
    }

    protected String getVHFTxFrequencyKey(int chNo) {
        return "VHFTxFrequencyF140T175StationParameter:" + chNo;
    }

    /**
     * Copies each general setting into the matching parameter with ID 1 as a decimal string,
     * skipping any parameter absent from the map. The settings object must be the VHF handheld
     * subtype or the cast throws ClassCastException.
     */
    protected void parseGenSettings(RadioSettingsParser.GeneralSettings set, Map<String, StationParameter> map) throws IOException {
        VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings s = (VHFHandheldRadioSettingsParser.VHFHandheldRadioGeneralSettings) set;

        StationParameter p = map.get("KeyFunc01HandheldStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsFPKey1Func));
        }

        p = map.get("KeyFunc02HandheldStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsFPKey2Func));
        }

        p = map.get("KeyFunc03HandheldStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsFPKey3Func));
        }

        p = map.get("PTTTimeoutStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsTOT));
        }

        p = map.get("KeyToneDurationStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsCallTone1Interval));
        }

        p = map.get("KeyToneStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsCallTone1));
        }

        p = map.get("ScanModeStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsScanMode));
        }

        p = map.get("ScanPriorityChannelStationParameter:1");
        if (p != null) {
            p.setValue(Integer.toString(s.gsScanPriorityCh));
        }

        p = map.get("EnergySaveStationParameter:1");
        if (p != null) {
            // Only the value 1 gives "Вкл"; any other value gives "Выкл".
            p.setValue(s.gsEnergySave == 1 ? "Вкл" : "Выкл");
        }
    }

    /**
     * Fills each channel's parameters from the parsed records, looked up by the record's ChID. A
     * null collection is reported as a lost connection and throws; an empty one changes nothing
     * and reports no progress.
     */
    protected void parseChannelSettings(Collection<RadioSettingsParser.ChSettings> settings, Map<String, StationParameter> map) throws IOException {
        if (settings == null) {
            throw new IOException("Ошибка соединения с радиостанцией!");
        }
        if (settings.isEmpty()) {
            return;
        }

        // 50 channels give a step of 2, 126 channels about 0.79.
        float progressStep = 100f / settings.size();
        float progress = 0;

        for (RadioSettingsParser.ChSettings c : settings) {
            VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings chs = (VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings) c;

            final StationParameter VHFRxFrequency = map.get(getVHFRxFrequencyKey(chs.ChID));
            final StationParameter VHFTxFrequency = map.get(getVHFTxFrequencyKey(chs.ChID));
            final StationParameter RxTone = map.get("RxToneStationParameter:" + chs.ChID);
            final StationParameter TxTone = map.get("TxToneStationParameter:" + chs.ChID);
            final StationParameter ChannelOn = map.get("ChannelOnStationParameter:" + chs.ChID);
            final StationParameter TxPower = map.get("TxPowerStationParameter:" + chs.ChID);
            final StationParameter BW = map.get("ChannelBWStationParameter:" + chs.ChID);
            final StationParameter SQL = map.get("ChannelSQLLevelStationParameter:" + chs.ChID);
            final StationParameter Scan = map.get("ChannelScanListStationParameter:" + chs.ChID);

            // Progress advances before the frequency check, so skipped channels still count; the
            // cast truncates the running total, e.g. after the first of 126 channels it reports 0.
            if (progressController != null) {
                progressController.updateProgress((int) (progress += progressStep));
            }

            // Channels without valid RX/TX frequencies are left untouched
            if (chs.FreqRX <= 0 || chs.FreqTX <= 0) {
                continue;
            }

            // The updates are posted to the Swing event thread, so they may land after this method
            // has returned. An IllegalArgumentException from any setValue is printed, and the rest
            // of that channel's fields keep their old values.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (VHFRxFrequency != null) {
                            VHFRxFrequency.setValue(Integer.toString(chs.FreqRX));
                        }
                        if (VHFTxFrequency != null) {
                            VHFTxFrequency.setValue(Integer.toString(chs.FreqTX));
                        }
                        if (RxTone != null) {
                            RxTone.setValue(Integer.toString(chs.SubToneRX));
                        }
                        if (TxTone != null) {
                            TxTone.setValue(Integer.toString(chs.SubToneTX));
                        }
                        if (ChannelOn != null) {
                            ChannelOn.setValue(chs.isOn ? "Вкл" : "Выкл");
                        }
                        if (TxPower != null) {
                            // Device power codes 0, 1 and 2 become "1", "2" and "3"; any other
                            // code becomes "0". The writer maps these back, e.g. 1 to code 0.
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
                        if (BW != null) {
                            // A true BW flag gives "Узкая", false gives "Широкая".
                            BW.setValue(chs.BW ? "Узкая" : "Широкая");
                        }
                        if (SQL != null) {
                            SQL.setValue(Integer.toString(chs.SqlLev));
                        }
                        if (Scan != null) {
                            // Device scan codes 0, 1, 4, 5, 6 and 7 map to list positions 0 to 5,
                            // e.g. code 4 gives "2"; codes 2, 3 or any other leave the parameter
                            // unchanged.
                            switch (chs.ScanProperty) {
                                case 0:
                                    Scan.setValue(Integer.toString(0));
                                    break;
                                case 1:
                                    Scan.setValue(Integer.toString(1));
                                    break;
                                case 4:
                                    Scan.setValue(Integer.toString(2));
                                    break;
                                case 5:
                                    Scan.setValue(Integer.toString(3));
                                    break;
                                case 6:
                                    Scan.setValue(Integer.toString(4));
                                    break;
                                case 7:
                                    Scan.setValue(Integer.toString(5));
                                    break;
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        System.err.println("ex: " + ex.getMessage());
                    }
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Performs one full attempt. The pause set below lasts through the block reads and is cleared
     * either on an IOException or after a 2 s wait once all blocks are in.
     */
    protected void read(String path, Map<String, StationParameter> map) throws IOException {
        Collection<RadioSettingsParser.ChSettings> chSettings = new LinkedList<>();
        // The step is 1600/1008 ≈ 1.587, multiplied by the count of finished blocks before that
        // count is incremented, so the 63 updates run 0, 1, 3 and so on up to 98.
        float step = 1600;
        step /= 1008;
        float progress = 0;
        proto.setPauseKa(true);
        // Each 16-byte block holds two 8-byte channel records
        for (int offset = 0; offset < 1008; offset += 16) {
            byte data[];
            try {
                try {
                    // A non-IO failure is rewrapped as an IOException naming the offset, so the
                    // catch below clears the pause and the outer retry sees it.
                    data = proto.C_Read(offset, progressController);
                } catch (Exception ex) {
                    throw new IOException("Error on offset=" + offset + ", ex: " + ex.getMessage());
                }
                if (data == null) {
                    throw new IOException("Can't read station, offset = " + offset);
                }

                // The first record of the pair is parsed from the block as read. ChID comes from
                // the offset, e.g. offset 16 gives channels 3 and 4, and offset 992 gives 125 and
                // 126.
                VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings ch = (VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings) settingsParser.parseChSettings(data);
                // Used only in the duplicate message; offset 224 gives bank 2.
                int bank = offset / 112;
                ch.ChID = offset / 8 + 1;

                // ChNo cycles 1 to 16 across ChIDs, e.g. ChID 17 expects 1 and ChID 126 expects
                // 14. A record whose stored number disagrees is replaced by a fresh settings
                // object holding only that number. A record equal to one already collected is
                // dropped with a message.
                int expectedChNo = (ch.ChID - 1) % 16 + 1;
                if (expectedChNo != ch.ChNo) {
                    ch = new VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings();
                    ch.ChNo = expectedChNo;
                    chSettings.add(ch);
                } else {
                    if (!chSettings.contains(ch)) {
                        chSettings.add(ch);
                    } else {
                        System.err.println("Error reading station, duplicate ID ch.ChNo = " + ch.ChNo + ", bank = " + bank);
                    }
                }

                // Bytes 8 to 15 hold the second record, one ChID higher than the first.
                ch = (VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings) settingsParser.parseChSettings(Arrays.copyOfRange(data, 8, 16));
                ch.ChID = offset / 8 + 2;

                expectedChNo = (ch.ChID - 1) % 16 + 1;
                if (expectedChNo != ch.ChNo) {
                    ch = new VHFHandheldRadioSettingsParser.VHFHandheldRadioChSettings();
                    ch.ChNo = expectedChNo;
                    chSettings.add(ch);
                } else {
                    if (!chSettings.contains(ch)) {
                        chSettings.add(ch);
                    } else {
                        System.err.println("Error reading station, duplicate ID ch.ChNo = " + ch.ChNo + ", bank = " + bank);
                    }
                }

                if (progressController != null) {
                    progressController.updateProgress((int) (step * progress));
                }
                progress++;
            } catch (IOException ex) {
                proto.setPauseKa(false);
                throw ex;
            }
        }
        // Waits 2 s before clearing the pause; an interrupt just ends the wait early.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        proto.setPauseKa(false);

        // Channel values are queued before the general block is requested, and that request runs
        // with the pause already cleared.
        parseChannelSettings(chSettings, map);

        int rtr = 5;
        // The pre-decrement from 5 gives 4 attempts. If all fail, the read fails.
        while (--rtr != 0) {
            try {
                // The general block sits at offset 1024, past the channel area; a null reply uses
                // up an attempt just like an IOException.
                byte data[] = proto.C_Read(1024/*offset*/, progressController);
                if (data == null) {
                    continue;
                }
                RadioSettingsParser.GeneralSettings gs = settingsParser.parseGeneralSettings(data);
                parseGenSettings(gs, map);
                break;
            } catch (IOException ex) {
                System.err.println("Error on offset=1024, ex: " + ex.getMessage());
            }
        }
        // rtr reaches 0 only when no attempt broke out of the loop.
        if (rtr == 0)
            throw new IOException("Ошибка соединения с радиостанцией!");
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {

        // Keys are the parameter's simple class name, a colon and its ID, e.g. channel 7's TX tone
        // is "TxToneStationParameter:7"; a later parameter with the same class and ID replaces an
        // earlier one.
        final Map<String, StationParameter> map = new HashMap<>();
        for (StationParameter p : pl) {
            map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
        }

        // Retries the whole read up to 4 times, 500 ms apart. The last failure, or the one before an
        // interrupted pause, is rethrown with only its message.
        int rtr = 4;
        while (rtr != 0) {
            try {
                read(path, map);
                break;
            } catch (IOException ex) {
                if (rtr > 1) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex1) {
                        Logger.getLogger(VHFHandheldRadioParametersReader.class.getName()).log(Level.SEVERE, null, ex1);
                        throw new IOException(ex.getMessage());
                    }
                } else {
                    throw new IOException(ex.getMessage());
                }
                rtr--;
            }
        }
    }
}
