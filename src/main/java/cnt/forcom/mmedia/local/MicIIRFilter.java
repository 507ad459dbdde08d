package cnt.forcom.mmedia.local;

/**
 * DC-blocking high-pass of the microphone: y[n] = x[n] - x[n-1] + R * y[n-1]. Works in place on
 * 16-bit signed little-endian samples; the state is kept from call to call.
 */
public class MicIIRFilter {

    private static final double R = 0.995;
    private double x1 = 0;
    private double y1 = 0;

    public void work(byte[] data) {
        for (int i = 0; i + 1 < data.length; i += 2) {
            double x = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
            y1 = x - x1 + R * y1;
            x1 = x;
            long s = Math.round(y1);
            if (s > Short.MAX_VALUE)
                s = Short.MAX_VALUE;
            else if (s < Short.MIN_VALUE)
                s = Short.MIN_VALUE;
            data[i] = (byte) s;
            data[i + 1] = (byte) (s >> 8);
        }
    }
}
