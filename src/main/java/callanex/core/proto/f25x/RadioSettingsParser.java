package callanex.core.proto.f25x;

/**
 * Turns the radio's records into settings and back (getData). Each radio has its own byte layout.
 */
public abstract class RadioSettingsParser {

    public static abstract class GeneralSettings {

        public abstract byte[] getData();
    }

    /**
     * One channel. ChID is the channel's number in the program, ChNo the one in the record.
     * Frequencies are in Hz (0 for an empty channel), tones are indexes of the tone table.
     */
    public static abstract class ChSettings {

        public int ChID;
        public int ChNo;
        public int FreqRX;
        public int FreqTX;
        public int SubToneRX;
        public int SubToneTX;
        public int TXPwr;
        public int SqlLev;
        public int ScanProperty;
        public int SqlType;
        public boolean isOn;
        public boolean BW;

        public abstract byte[] getData();
    }

    /**
     * @throws IllegalArgumentException if the record is too short
     */
    public abstract GeneralSettings parseGeneralSettings(byte[] data);

    /**
     * @throws IllegalArgumentException if the record holds no channel
     */
    public abstract ChSettings parseChSettings(byte[] data);

    /** Refuses a value that does not fit its place in a record. */
    static int check(int value, int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException("Значение " + value + " вне пределов 0.." + max);
        }
        return value;
    }
}
