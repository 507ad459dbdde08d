/*
 * Decodes GSM 6.10 frames the same way as GSMDecoder_impl, but first unmasks every byte by XOR
 * with 0xAA, the mask that GSMHAMEncoder_impl applies. A 33-byte frame becomes 320 bytes of
 * little-endian PCM.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

/**
 *
 * gsm decoder start from d0 byte
 */
public class GSMHAMDecoder_impl implements Decoder {

    private final GSMDecoder decoder = new GSMDecoder();

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        try {
            int j;
            int s_len = 0;

            for (int i = off; i < len; i++) {
                // Unmasks the caller's array in place, so decoding the same buffer twice re-masks
                // it instead.
                data[i] ^= 0xAA;
            }

            s_len += ((len - off) / 33) * 320;

            byte[] sound = new byte[s_len];

            for (j = 0; j < (len - off) / 33; j++) {
                // The 0xD nibble check applies to the unmasked byte.
                if ((data[j * 33 + off] & 0xF0) != 0xD0) {
                    return null;
                }
                decoder.decode(data, j * 33 + off, sound, j * 320, false);
            }
            return sound;
        } catch (InvalidGSMFrameException e) {
            // The dump prints unmasked bytes within off..len and still-masked bytes past len.
            for (int i = off; i < data.length; i++) {
                if ((i % 10) == 0) {
                    System.err.println("");
                } else if (((i - off) % 33) == 0) {
                    System.err.println("");
                    System.err.println("GSM frame: " + ((i - off) / 33));
                }
                int v = (data[i]) & 0xFF;
                System.err.print("0x" + Integer.toHexString(v) + ", ");
            }

            System.err.println("\n" + e.toString());
            return null;
        }
    }

}
