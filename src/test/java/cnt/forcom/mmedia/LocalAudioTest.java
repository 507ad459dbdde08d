package cnt.forcom.mmedia;

import cnt.forcom.mmedia.local.MicIIRFilter;
import cnt.forcom.mmedia.local.VoiceSourceLocalMic;
import cnt.forcom.mmedia.local.VoiceSourceSilence;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Sources and sinks of the local audio, with the sound-card stand-in stubs/alsa/asoundrc as the
 * sound card (ALSA_CONFIG_PATH, set by pom.xml): it plays into stub-audio-out.raw and captures
 * from stub-audio-in.raw in the working directory.
 */
public class LocalAudioTest {

    private static final File OUT = new File("stub-audio-out.raw");
    private static final File IN = new File("stub-audio-in.raw");

    /** 1 s of a 500 Hz tone with a DC offset, 16-bit little-endian mono. */
    private static byte[] tone() {
        byte[] b = new byte[16000];
        for (int i = 0; i < b.length / 2; i++) {
            int s = 2000 + (int) (8000 * Math.sin(2 * Math.PI * 500 * i / 8000.0));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    @BeforeClass
    public static void soundCard() throws IOException {
        assertNotNull("ALSA_CONFIG_PATH must name stubs/alsa/asoundrc", System.getenv("ALSA_CONFIG_PATH"));
        // The capture device exists only while the in file does, from the first use of Java Sound.
        Files.write(IN.toPath(), tone());
    }

    private static byte[] play(String device, byte[] pcm) throws Exception {
        VoiceSink sink = MultiMediaSystem.getVoiceSinkFactory().getSink(device);
        for (int off = 0; off < pcm.length; off += 1000)
            sink.write(pcm, off, Math.min(1000, pcm.length - off));
        sink.close();
        ((Thread) sink).join(5000);
        assertFalse(((Thread) sink).isAlive());
        return Files.readAllBytes(OUT.toPath());
    }

    @Test
    public void speakerPlaysIntoSoundCard() throws Exception {
        byte[] pcm = tone();
        assertArrayEquals(pcm, play("auto", pcm));
    }

    /** A write at an offset reports the len bytes it took. */
    @Test
    public void sinksCountTheBytesOfAWriteAtAnOffset() throws Exception {
        VoiceSink sink = MultiMediaSystem.getVoiceSinkFactory().getSink("auto");
        assertEquals(1000, sink.write(tone(), 1000, 1000));
        sink.close();
        ((Thread) sink).join(5000);
        assertEquals(1000, new AudioFactoryNullAudio().getSink("auto").write(tone(), 1000, 1000));
    }

    @Test
    public void stereoSpeakerPlaysOnOneChannelOnly() throws Exception {
        byte[] pcm = tone();
        for (String device : new String[]{"autoLeft", "autoRight"}) {
            byte[] out = play(device, pcm);
            assertEquals(device, pcm.length * 2, out.length);
            int on = device.endsWith("Left") ? 0 : 2;
            for (int i = 0; i < pcm.length / 2; i++) {
                assertEquals(device, pcm[2 * i], out[4 * i + on]);
                assertEquals(device, pcm[2 * i + 1], out[4 * i + on + 1]);
                assertEquals(device, 0, out[4 * i + 2 - on]);
                assertEquals(device, 0, out[4 * i + 3 - on]);
            }
        }
    }

    /** A framer whose pipe notes the size of every chunk a source writes. */
    private static class Framer implements VoiceSource.VoiceFramer {
        final List<Integer> chunks = Collections.synchronizedList(new ArrayList<Integer>());
        final PipedInputStream in = new PipedInputStream(4096);
        final PipedOutputStream out = new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (len > 0)
                    chunks.add(len);
                super.write(b, off, len);
            }
        };

        Framer() throws IOException {
            in.connect(out);
        }

        @Override
        public PipedOutputStream getOutStream() {
            return out;
        }

        /** Reads n frames, disconnects and reads on until the source waits for a framer. */
        byte[] take(VoiceSource src, int n) throws Exception {
            src.connectFramer(this);
            byte[] got = new byte[n * 320];
            new DataInputStream(in).readFully(got);
            src.disconnectFramer(this);
            long end = System.currentTimeMillis() + 3000;
            while (((Thread) src).getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
                in.skip(in.available());
                Thread.sleep(10);
            }
            assertEquals(Thread.State.WAITING, ((Thread) src).getState());
            for (int len : chunks)
                assertEquals(320, len);
            return got;
        }
    }

    @Test
    public void micDeliversFilteredInputInFramesWhileFramerConnected() throws Exception {
        VoiceSource mic = MultiMediaSystem.getVoiceSourceFactory().getSource();
        byte[] got = new Framer().take(mic, 10);
        byte[] want = Arrays.copyOf(tone(), got.length);
        MicIIRFilter filter = new MicIIRFilter();
        for (int off = 0; off < want.length; off += 320) {
            byte[] frame = Arrays.copyOfRange(want, off, off + 320);
            filter.work(frame);
            System.arraycopy(frame, 0, want, off, 320);
        }
        assertArrayEquals(want, got);
    }

    @Test
    public void silenceDeliversZeroFrames() throws Exception {
        byte[] got = new Framer().take(VoiceSourceSilence.getInstance(), 3);
        assertArrayEquals(new byte[3 * 320], got);
    }

    /** A framer whose pipe is closed does not stop the frames of the other framers. */
    @Test(timeout = 10000)
    public void sourcesGoOnPastAClosedPipe() throws Exception {
        for (VoiceSource src : new VoiceSource[]{new VoiceSourceSilence(), new VoiceSourceLocalMic()}) {
            Framer closed = new Framer(), open = new Framer();
            closed.in.close();
            src.connectFramer(closed);
            src.connectFramer(open);
            src.startSource();
            new DataInputStream(open.in).readFully(new byte[3 * 320]);
            src.stopSource();
        }
    }

    /** A capture line that fails to open (no input file yet) is tried again until it opens. */
    @Test
    public void micOpensTheLineOnceTheDeviceIsThere() throws Exception {
        AudioSystem.getMixerInfo();     // Java Sound sees the capture device while the in file is there
        VoiceSourceLocalMic mic = new VoiceSourceLocalMic();
        Framer framer = new Framer();
        mic.connectFramer(framer);
        IN.delete();
        try {
            mic.startSource();
            for (int i = 0; i < 300 && mic.getState() != Thread.State.TIMED_WAITING; i++)
                Thread.sleep(10);
            Files.write(IN.toPath(), tone());
            long end = System.currentTimeMillis() + 5000;
            while (framer.in.available() < 320 && System.currentTimeMillis() < end)
                Thread.sleep(10);
            assertTrue(framer.in.available() >= 320);
        } finally {
            Files.write(IN.toPath(), tone());
            mic.stopSource();
        }
    }
}
