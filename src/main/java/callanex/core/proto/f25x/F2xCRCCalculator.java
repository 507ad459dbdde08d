package callanex.core.proto.f25x;

/**
 * CRC-8 of the F2x frames: polynomial 0x1D taken bit-reversed (0xB8, shifted right), initial value
 * 0, no final XOR. For example, {0xC0, 0, 0, 0} gives 93.
 */
public class F2xCRCCalculator {

    public int CalcCRC8(Integer[] data) {
        return CalcCRC8(data, data.length);
    }

    /**
     * Over the first len values; only their low 8 bits count.
     */
    public int CalcCRC8(Integer[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = ((crc & 1) != 0) ? (crc >>> 1) ^ 0xB8 : crc >>> 1;
            }
        }
        return crc;
    }
}
