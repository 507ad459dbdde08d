/*
 * Checks that the filter removes a DC offset but keeps a tone, and that it carries its state from
 * one call to the next. The same signal is filtered once as a whole and once in 320-byte frames
 * through one filter, and both results must match byte for byte. The last 20 ms of the whole
 * result are then checked for mean and peak.
 */
package cnt.forcom.mmedia.local;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class MicIIRFilterTest {

    /** 16-bit little-endian mono: a 500 Hz tone of amplitude 8000 on a DC offset of 2000. */
    private static byte[] toneOnDc(int samples) {
        byte[] b = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // At 8000 samples per second a 500 Hz tone takes 16 samples per period; the peaks are
            // 2000 ± 8000, which fits in a short.
            int s = 2000 + (int) (8000 * Math.sin(2 * Math.PI * 500 * i / 8000.0));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    @Test
    public void removesDcKeepsToneAndStateBetweenFrames() {
        byte[] whole = toneOnDc(3200);
        new MicIIRFilter().work(whole);

        byte[] framed = toneOnDc(3200);
        MicIIRFilter filter = new MicIIRFilter();
        // 320 bytes are 160 samples, 20 ms at 8000 Hz; 6400 bytes divide into exactly 20 frames.
        for (int off = 0; off < framed.length; off += 320) {
            byte[] frame = Arrays.copyOfRange(framed, off, off + 320);
            filter.work(frame);
            // The test takes work to change the array it is given, so the filtered frame is copied
            // back.
            System.arraycopy(frame, 0, framed, off, 320);
        }
        assertArrayEquals(whole, framed);

        // The last 20 ms: DC gone, tone still there.
        long sum = 0;
        int peak = 0;
        for (int i = whole.length - 320; i < whole.length; i += 2) {
            // The low byte is masked to 0..255, while the high byte keeps its sign through the
            // shift and the short cast.
            int s = (short) ((whole[i] & 0xFF) | (whole[i + 1] << 8));
            sum += s;
            peak = Math.max(peak, Math.abs(s));
        }
        // The mean of the 160 samples must lie within 20 of zero.
        assertEquals(0, sum / 160, 20);
        assertTrue("peak " + peak, peak > 7000);
    }
}
