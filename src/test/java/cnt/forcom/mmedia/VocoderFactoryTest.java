/*
 * Tests the encoders and decoders that VocoderFactory makes, using a four-frame 100 Hz tone.
 * roundTrip encodes the tone in both encode forms, compares the frame sizes, decodes from an
 * offset and then checks the result: lossless codecs must give the exact input back, and lossy
 * ones must correlate with it above 0.9. Other tests check the codec list, partial frames and the
 * refusal of bad arguments.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.decoders.Decoder;
import cnt.forcom.mmedia.encoders.Encoder;
import java.util.Arrays;
import org.junit.Test;
import static org.junit.Assert.*;

public class VocoderFactoryTest {

    private final VocoderFactory factory = new VocoderFactory();

    /** 4 frames (20 ms each) of a 100 Hz tone, 16-bit little-endian. */
    static byte[] tone() {
        // Four frames of 160 samples at 2 bytes each, which is 1280 bytes; at 8000 samples per
        // second each frame is 20 ms.
        byte[] pcm = new byte[4 * 320];
        for (int i = 0; i < pcm.length / 2; i++) {
            int s = (int) (8000 * Math.sin(2 * Math.PI * 100 * i / 8000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static short sample(byte[] pcm, int i) {
        // The low byte is masked so it does not sign-extend, while the high byte keeps the sign:
        // 0x38 and 0xFF give 0xFF38, which is -200.
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }

    /** Best normalised correlation of out with in, for a delay of up to one tone period. */
    static double correlation(byte[] in, byte[] out) {
        double best = -1;
        // The tone's period is 8000 / 100 = 80 samples, so lags 0 to 80 cover one full period of
        // delay.
        for (int lag = 0; lag <= 80; lag++) {
            double xy = 0, xx = 0, yy = 0;
            // Starts at sample 160 and skips the first frame, which may hold the codec's start-up
            // output.
            for (int i = 160; i + lag < in.length / 2; i++) {
                double x = sample(in, i), y = sample(out, i + lag);
                xy += x * y;
                xx += x * x;
                yy += y * y;
            }
            // The + 1 avoids dividing by zero when the output is all silence.
            best = Math.max(best, xy / Math.sqrt(xx * yy + 1));
        }
        return best;
    }

    /**
     * Both encode forms give the same frames of frameSize bytes each; those written at an
     * offset decode back into the tone's length of PCM, equal or (lossy) correlated.
     */
    private void roundTrip(int id, int frameSize, boolean lossless) {
        byte[] pcm = tone();
        byte[] frames = factory.newEncoder(id).encode(pcm, 0, pcm.length);
        assertEquals(4 * frameSize, frames.length);
        byte[] buf = new byte[frames.length + 6];
        assertEquals(frames.length, factory.newEncoder(id).encode(pcm, 0, pcm.length, buf, 3));
        assertArrayEquals(frames, Arrays.copyOfRange(buf, 3, 3 + frames.length));
        assertEquals(0, buf[2] | buf[buf.length - 3] | buf[buf.length - 1]);

        Decoder decoder = factory.newDecoder(id);
        // The last two arguments are the start and end positions in buf, not a length.
        byte[] out = decoder.decode(buf, 3, 3 + frames.length);
        assertEquals(pcm.length, out.length);
        if (lossless)
            assertArrayEquals(pcm, out);
        else
            assertTrue(correlation(pcm, out) > 0.9);
        decoder.deInit();
    }

    @Test
    public void listsEveryCodecWhoseLibrariesLoad() {
        // Clears the static cache so the list is worked out again.
        VocoderFactory.codecList = null;     // filled once for all factories
        assertEquals(Arrays.asList("G.711", "GSM", "IMBE", "Speex", "G.711 HAM", "GSM HAM", "DPMR", "DMR"),
                factory.getAvailebleCodecs());
    }

    @Test
    public void g711RoundTrip() {
        roundTrip(factory.getCodecId("G.711"), 160, false);
    }

    @Test
    public void g711aRoundTrip() {
        // The A-law codec is reached through its constant, not by a name.
        roundTrip(VocoderFactory.CODEC_G711a, 160, false);
    }

    @Test
    public void gsmRoundTrip() {
        roundTrip(factory.getCodecId("GSM"), 33, false);
    }

    @Test
    public void imbeRoundTrip() {
        roundTrip(factory.getCodecId("IMBE"), 11, false);
    }

    @Test
    public void speexRoundTrip() {
        roundTrip(factory.getCodecId("Speex"), 20, false);
    }

    @Test
    public void g711HamRoundTrip() {
        roundTrip(factory.getCodecId("G.711 HAM"), 160, false);
    }

    @Test
    public void gsmHamRoundTrip() {
        roundTrip(factory.getCodecId("GSM HAM"), 33, false);
    }

    @Test
    public void dmrRoundTrip() {
        // DMR and RAW frames are 320 bytes, the size of a PCM frame, and they are checked for
        // exact equality.
        roundTrip(factory.getCodecId("DMR"), 320, true);
    }

    @Test
    public void rawRoundTrip() {
        roundTrip(factory.getCodecId("RAW"), 320, true);
    }

    /** Frames are counted whole: a partial frame at the end is left out, or refused. */
    @Test
    public void partialFramesAreDroppedOrRefused() {
        byte[] pcm = Arrays.copyOf(tone(), 700);
        // 700 bytes hold 2 whole 320-byte frames plus 60 left over, which are dropped: IMBE gives
        // 2 × 11 = 22 bytes and Speex 2 × 20 = 40.
        assertEquals(22, factory.newEncoder(VocoderFactory.CODEC_IMBE).encode(pcm, 0, 700).length);
        assertEquals(40, factory.newEncoder(VocoderFactory.CODEC_SPEEX).encode(pcm, 0, 700).length);
        // 45 bytes hold 2 whole 20-byte Speex frames plus 5 extra bytes, so they decode to 2 × 320
        // = 640.
        assertEquals(640, factory.newDecoder(VocoderFactory.CODEC_SPEEX).decode(new byte[45], 0, 45).length);
        byte[] gsm = factory.newEncoder(VocoderFactory.CODEC_GSM).encode(pcm, 0, 640);
        // 640 bytes encode to 2 × 33 = 66 GSM bytes; padded to 70, only the two whole frames are
        // decoded.
        assertEquals(640, factory.newDecoder(VocoderFactory.CODEC_GSM).decode(Arrays.copyOf(gsm, 70), 0, 70).length);
        try {
            // Unlike IMBE and Speex, the GSM encoder throws on a partial frame instead of dropping
            // it.
            factory.newEncoder(VocoderFactory.CODEC_GSM).encode(pcm, 0, 700);
            fail("GSM takes whole 320-byte frames only");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Null arrays, an end before the start, an odd byte count or a short output are refused. */
    @Test
    public void badArgumentsAreRefused() {
        byte[] pcm = tone();
        for (int id : new int[]{VocoderFactory.CODEC_G711u, VocoderFactory.CODEC_G711u_HAM,
                VocoderFactory.CODEC_GSM, VocoderFactory.CODEC_SPEEX, VocoderFactory.CODEC_IMBE}) {
            Encoder e = factory.newEncoder(id);
            // In order: null input, null output, an end of 0 before a start of 320, an odd count
            // of 319 bytes, and a 10-byte output that is too short for a frame.
            for (Runnable r : new Runnable[]{
                () -> e.encode(null, 0, 0),
                () -> e.encode(pcm, 0, 320, null, 0),
                () -> e.encode(pcm, 320, 0, new byte[1000], 0),
                () -> e.encode(pcm, 0, 319, new byte[1000], 0),
                () -> e.encode(pcm, 0, 320, new byte[10], 0)}) {
                try {
                    r.run();
                    fail("codec " + id + " took a bad argument");
                } catch (IllegalArgumentException expected) {
                }
            }
        }
    }
}
