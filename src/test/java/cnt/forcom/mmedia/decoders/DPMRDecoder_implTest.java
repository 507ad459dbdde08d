package cnt.forcom.mmedia.decoders;

import cnt.forcom.mmedia.VocoderFactory;
import cnt.forcom.mmedia.VocoderFactoryProff;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import static org.junit.Assert.*;

/** The decoder on "COM6": a link in the working directory to a socat pair whose other end has the stand-in device. */
public class DPMRDecoder_implTest {

    private final File com6 = new File("COM6");
    private File dev;
    private Process socat;

    @Before
    public void startDevice() throws Exception {
        dev = new File(Files.createTempDirectory("dpmr").toFile(), "dev");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dev, "pty,raw,echo=0,link=" + com6.getAbsolutePath()).start();
        for (int i = 0; i < 50 && !(dev.exists() && com6.exists()); i++)
            Thread.sleep(100);
        Thread t = new Thread(new stubs.DPMRVocoderStub(dev.getPath()));
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopDevice() throws Exception {
        socat.destroy();
        socat.waitFor(5, TimeUnit.SECONDS);
        com6.delete();
        dev.delete();
        dev.getParentFile().delete();
    }

    /** A 40-byte chunk at offset 3: 36 bytes of a slow tone, 4 other bytes. */
    private static byte[] chunk(int sign) {
        byte[] c = new byte[3 + 40];
        for (int i = 0; i < 40; i++)
            c[3 + i] = (byte) (i < 36 ? sign * 100 * Math.sin(2 * Math.PI * i / 36) : 99);
        return c;
    }

    /** Whether the 640 samples follow the 36 bytes sent, each a level held for 640/36 samples. */
    private static boolean follows(byte[] pcm, byte[] sent) {
        for (int i = 0; i < 640; i += 8) {
            if (sent[3 + i * 36 / 640] != (pcm[2 * i + 1] << 8 | pcm[2 * i] & 0xFF) >> 8)
                return false;
        }
        return true;
    }

    /**
     * Each call sends a chunk and takes the reply waiting, if any: the PCM the device made for
     * an earlier chunk (or its own, when the device answered in time), else silence.
     */
    @Test
    public void decodesThroughTheDevice() throws Exception {
        VocoderFactory factory = new VocoderFactoryProff();
        Decoder decoder = factory.newDecoder(VocoderFactory.CODEC_DPMR);
        byte[] a = factory.newEncoder(VocoderFactory.CODEC_DPMR).encode(chunk(1), 0, 43);
        byte[] b = chunk(-1);
        List<byte[]> heard = new ArrayList<>();
        for (byte[] sent : new byte[][]{a, b, b, b}) {
            byte[] pcm = decoder.decode(sent, 3, 43);
            assertEquals(1280, pcm.length);
            if (!Arrays.equals(pcm, new byte[1280]))
                heard.add(pcm);
            Thread.sleep(300);
        }
        assertTrue(heard.size() >= 2);
        assertTrue(follows(heard.get(0), a));
        for (byte[] pcm : heard.subList(1, heard.size()))
            assertTrue(follows(pcm, b));
        decoder.deInit();
    }

    /** The codec list's probe and a decoder ended with deInit leave COM6 to the next decoder. */
    @Test
    public void nextDecoderGetsThePort() throws Exception {
        VocoderFactory factory = new VocoderFactory() {};
        factory.getAvailebleCodecs();
        factory.newDecoder(VocoderFactory.CODEC_DPMR).deInit();
        Decoder decoder = factory.newDecoder(VocoderFactory.CODEC_DPMR);
        byte[] b = chunk(-1);
        boolean heard = false;
        for (int i = 0; i < 4 && !heard; i++) {
            heard = follows(decoder.decode(b, 3, 43), b);
            Thread.sleep(300);
        }
        decoder.deInit();
        assertTrue(heard);
    }
}
