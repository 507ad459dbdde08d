/*
 * Decodes GSM 6.10 frames of 33 bytes into 16-bit little-endian PCM, 320 bytes per frame, using
 * one Tritonus decoder kept for the life of the instance.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class GSMDecoder_impl implements Decoder {

    private final GSMDecoder decoder = new GSMDecoder();

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        try {
            int j;
            int s_len = 0;

            // Only whole frames count: 70 bytes from off give 2 frames and 640 bytes, and the last
            // 4 bytes are dropped.
            s_len += ((len - off) / 33) * 320;

            byte[] sound = new byte[s_len];

            for (j = 0; j < (len - off) / 33; j++) {
                // A frame whose first byte lacks the 0xD high nibble aborts the whole call with
                // null.
                if ((data[j * 33 + off] & 0xF0) != 0xD0) {
                    return null;
                }
                decoder.decode(data, j * 33 + off, sound, j * 320, false);
            }
            return sound;
        } catch (InvalidGSMFrameException e) {
            // On a decoder error, the bytes from off to the end of the array are dumped in hex to
            // stderr, and then null is returned.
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
