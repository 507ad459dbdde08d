/*
 * Converts the handheld radio's records between Java fields and bytes with ByteBuffer, whose
 * default byte order is big-endian. getData shifts each channel field into a long in BITS order
 * after checking its width, and parseChSettings takes the fields back from the low end in reverse;
 * the general block is plain bytes, one short and one int. Encoding and parsing mirror each other,
 * so a layout change must be made in BITS, in both field orders and in both general-block
 * sequences together.
 */
package callanex.core.proto.f25x;

import java.nio.ByteBuffer;

/**
 * Records of the handheld radio (F25H). A channel is 8 bytes, one 64-bit big-endian word of bit
 * fields from the top: ChNo 4 (0..15), FreqRX 18, FreqTX 18, SubToneRX 6, SubToneTX 6, TXPwr 2,
 * SqlLev 4, ScanProperty 3, SqlType 1, isOn 1, BW 1. A frequency is kept as
 * (Hz - 140 MHz) / 250 + 1, or 0 for none. ChNo is parsed as 1..16; the writer gives it already
 * decremented. The general block is 16 bytes: gsFPKey1Func, gsFPKey2Func, gsFPKey3Func, gsTOT,
 * gsCallTone1Interval (2 bytes, ms), gsCallTone1, gsScanMode, gsEnergySave, gsScanPriorityCh (4
 * bytes), 3 spare.
 */
public class VHFHandheldRadioSettingsParser extends RadioSettingsParser {

    /**
     * The widths sum to 64, exactly one long, so widening one field means narrowing another.
     */
    private static final int[] BITS = {4, 18, 18, 6, 6, 2, 4, 3, 1, 1, 1};
    private static final int F_MIN = 140000000;
    private static final int F_STEP = 250;

    public static class VHFHandheldRadioChSettings extends ChSettings {

        @Override
        public byte[] getData() {
            // The field order here must match BITS and the indexes read back in parseChSettings.
            int[] f = {ChNo, freqToCode(FreqRX), freqToCode(FreqTX), SubToneRX, SubToneTX, TXPwr,
                SqlLev, ScanProperty, SqlType, isOn ? 1 : 0, BW ? 1 : 0};
            long w = 0;
            for (int i = 0; i < BITS.length; i++) {
                // check rejects any value wider than its field, for example an 18-bit frequency
                // code above 262143, so no field spills into its neighbour.
                w = (w << BITS[i]) | check(f[i], (1 << BITS[i]) - 1);
            }
            return ByteBuffer.allocate(8).putLong(w).array();
        }
    }

    public static class VHFHandheldRadioGeneralSettings extends GeneralSettings {

        public int gsFPKey1Func;
        public int gsFPKey2Func;
        public int gsFPKey3Func;
        public int gsTOT;
        public int gsCallTone1Interval;
        public int gsCallTone1;
        public int gsScanMode;
        public int gsScanPriorityCh;
        public int gsEnergySave;

        @Override
        public byte[] getData() {
            // Only 13 bytes are written and the last three stay zero from allocate. Each byte
            // value is checked to 0..255 before its cast, while the priority channel goes in as a
            // full 32-bit int.
            return ByteBuffer.allocate(16)
                    .put((byte) check(gsFPKey1Func, 255)).put((byte) check(gsFPKey2Func, 255))
                    .put((byte) check(gsFPKey3Func, 255)).put((byte) check(gsTOT, 255))
                    .putShort((short) check(gsCallTone1Interval, 65535)).put((byte) check(gsCallTone1, 255))
                    .put((byte) check(gsScanMode, 255)).put((byte) check(gsEnergySave, 255))
                    .putInt(gsScanPriorityCh).array();
        }
    }

    private static int freqToCode(int hz) {
        // 0 marks an empty channel, which is why real frequency codes start at 1.
        if (hz == 0) {
            return 0;
        }
        if (hz < F_MIN || (hz - F_MIN) % F_STEP != 0) {
            throw new IllegalArgumentException("Частота " + hz + " Гц не хранится радиостанцией");
        }
        // Example: 146,000,000 Hz gives 6,000,000 / 250 + 1 = 24001.
        return (hz - F_MIN) / F_STEP + 1;
    }

    @Override
    public GeneralSettings parseGeneralSettings(byte[] data) {
        // Only the 13 bytes read below are required; the 3 spare bytes may be absent.
        if (data == null || data.length < 13) {
            throw new IllegalArgumentException("Short general settings record");
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        VHFHandheldRadioGeneralSettings s = new VHFHandheldRadioGeneralSettings();
        s.gsFPKey1Func = b.get() & 0xFF;
        s.gsFPKey2Func = b.get() & 0xFF;
        s.gsFPKey3Func = b.get() & 0xFF;
        s.gsTOT = b.get() & 0xFF;
        s.gsCallTone1Interval = b.getShort() & 0xFFFF;
        s.gsCallTone1 = b.get() & 0xFF;
        s.gsScanMode = b.get() & 0xFF;
        s.gsEnergySave = b.get() & 0xFF;
        s.gsScanPriorityCh = b.getInt();
        return s;
    }

    /**
     * Takes the first 8 bytes.
     */
    @Override
    public ChSettings parseChSettings(byte[] data) {
        if (data == null || data.length < 8) {
            throw new IllegalArgumentException("Short channel record");
        }
        long w = ByteBuffer.wrap(data).getLong();
        int[] f = new int[BITS.length];
        // Fields come off the low end of the word, so the loop runs from BW back to ChNo.
        for (int i = BITS.length - 1; i >= 0; i--) {
            f[i] = (int) (w & ((1 << BITS[i]) - 1));
            w >>>= BITS[i];
        }
        VHFHandheldRadioChSettings s = new VHFHandheldRadioChSettings();
        s.ChNo = f[0] + 1;
        // Inverse of freqToCode: code 24001 gives 140,000,000 + 24000 × 250 = 146,000,000 Hz.
        s.FreqRX = (f[1] == 0) ? 0 : F_MIN + (f[1] - 1) * F_STEP;
        s.FreqTX = (f[2] == 0) ? 0 : F_MIN + (f[2] - 1) * F_STEP;
        s.SubToneRX = f[3];
        s.SubToneTX = f[4];
        s.TXPwr = f[5];
        s.SqlLev = f[6];
        s.ScanProperty = f[7];
        s.SqlType = f[8];
        s.isOn = f[9] == 1;
        s.BW = f[10] == 1;
        return s;
    }
}
