/*
 * Converts the mobile radio's channel and general-settings records to setting objects and back.
 * Parsing reads the fields in record order from a big-endian ByteBuffer and masks single bytes to
 * unsigned values. The getData methods write the same order, so a parsed record that is written
 * again keeps every field at its offset.
 */
package callanex.core.proto.f25x;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Records of the mobile radio (F24K). A channel is 32 bytes: ChNo (1..96), FreqRX and FreqTX (4
 * bytes each, Hz, big-endian), SubToneRX, SubToneTX, TXPwr, SqlLev, ScanProperty, flags (bit 0
 * isOn, 1 BW, 2 ShowChLabel, 3 SqlType), RXChLabel and TXChLabel (8 bytes each), 1 spare byte.
 * The last byte is never needed, since the 8th record of a 255-byte reply lacks it. The general
 * block is 16 bytes: gsFPKey3Func..gsFPKey7Func, gsTOT, gsCallToneInterval (2 bytes, ms),
 * gsCallTone, gsScanMode, gsScanPriorityCh (4 bytes), 2 spare.
 */
public class VHFMobileRadioSettingsParser extends RadioSettingsParser {

    /**
     * Upper bound of ChNo, used both when a record is parsed and when one is written.
     */
    public static final int NOF_CHANNELS = 96;
    private static final int LABEL = 8;

    public static class VHFMobileRadioChSettings extends ChSettings {

        public boolean ShowChLabel;
        public byte[] RXChLabel = new byte[LABEL];
        public byte[] TXChLabel = new byte[LABEL];

        @Override
        public byte[] getData() {
            // Packs the four flags into one byte: for example, isOn true, BW false, ShowChLabel
            // true and SqlType 1 give 1 | 4 | 8 = 13.
            int flags = (isOn ? 1 : 0) | (BW ? 2 : 0) | (ShowChLabel ? 4 : 0) | check(SqlType, 1) << 3;
            // Writes 31 bytes into a zeroed 32-byte buffer, so the spare last byte is 0. Each
            // narrowed value first goes through check with its upper bound. Arrays.copyOf cuts or
            // zero-pads each label to 8 bytes.
            return ByteBuffer.allocate(32).put((byte) check(ChNo, NOF_CHANNELS))
                    .putInt(FreqRX).putInt(FreqTX)
                    .put((byte) check(SubToneRX, 255)).put((byte) check(SubToneTX, 255))
                    .put((byte) check(TXPwr, 255)).put((byte) check(SqlLev, 255))
                    .put((byte) check(ScanProperty, 255)).put((byte) flags)
                    .put(Arrays.copyOf(RXChLabel, LABEL)).put(Arrays.copyOf(TXChLabel, LABEL)).array();
        }
    }

    public static class VHFMobileRadioGeneralSettings extends GeneralSettings {

        public int gsFPKey3Func;
        public int gsFPKey4Func;
        public int gsFPKey5Func;
        public int gsFPKey6Func;
        public int gsFPKey7Func;
        public int gsTOT;
        public int gsCallToneInterval;
        public int gsCallTone;
        public int gsScanMode;
        public int gsScanPriorityCh;

        @Override
        public byte[] getData() {
            // Writes 14 bytes into a 16-byte buffer, so the 2 spare bytes stay 0. gsScanPriorityCh
            // is written whole as 4 bytes, without check.
            return ByteBuffer.allocate(16)
                    .put((byte) check(gsFPKey3Func, 255)).put((byte) check(gsFPKey4Func, 255))
                    .put((byte) check(gsFPKey5Func, 255)).put((byte) check(gsFPKey6Func, 255))
                    .put((byte) check(gsFPKey7Func, 255)).put((byte) check(gsTOT, 255))
                    .putShort((short) check(gsCallToneInterval, 65535)).put((byte) check(gsCallTone, 255))
                    .put((byte) check(gsScanMode, 255)).putInt(gsScanPriorityCh).array();
        }
    }

    @Override
    public GeneralSettings parseGeneralSettings(byte[] data) {
        // 14 is the sum of the fields read below (5 + 1 + 2 + 1 + 1 + 4), so the spare bytes need
        // not be present.
        if (data == null || data.length < 14) {
            throw new IllegalArgumentException("Short general settings record");
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        VHFMobileRadioGeneralSettings s = new VHFMobileRadioGeneralSettings();
        s.gsFPKey3Func = b.get() & 0xFF;
        s.gsFPKey4Func = b.get() & 0xFF;
        s.gsFPKey5Func = b.get() & 0xFF;
        s.gsFPKey6Func = b.get() & 0xFF;
        s.gsFPKey7Func = b.get() & 0xFF;
        s.gsTOT = b.get() & 0xFF;
        // The mask keeps the interval unsigned, so the bytes 0xFF 0xFF read as 65535 ms, not -1.
        s.gsCallToneInterval = b.getShort() & 0xFFFF;
        s.gsCallTone = b.get() & 0xFF;
        s.gsScanMode = b.get() & 0xFF;
        s.gsScanPriorityCh = b.getInt();
        return s;
    }

    /**
     * Copies what it keeps, so the caller may reuse the array.
     */
    @Override
    public ChSettings parseChSettings(byte[] data) {
        // 31 bytes hold every field read below, so a record without its spare byte still parses.
        // data[0] is signed, so a value above 127 reads negative and is refused as well.
        if (data == null || data.length < 31 || data[0] < 1 || data[0] > NOF_CHANNELS) {
            throw new IllegalArgumentException("No channel record");
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        VHFMobileRadioChSettings s = new VHFMobileRadioChSettings();
        s.ChNo = b.get();
        s.FreqRX = b.getInt();
        s.FreqTX = b.getInt();
        s.SubToneRX = b.get() & 0xFF;
        s.SubToneTX = b.get() & 0xFF;
        s.TXPwr = b.get() & 0xFF;
        s.SqlLev = b.get() & 0xFF;
        s.ScanProperty = b.get() & 0xFF;
        // The byte is sign-extended, which does no harm because only bits 0 to 3 are tested.
        int flags = b.get();
        s.isOn = (flags & 1) != 0;
        s.BW = (flags & 2) != 0;
        s.ShowChLabel = (flags & 4) != 0;
        s.SqlType = (flags >> 3) & 1;
        b.get(s.RXChLabel).get(s.TXChLabel);
        return s;
    }
}
