package cnt.forcom.mmedia;

import javax.sound.sampled.AudioFormat;

/**
 * The PCM format of all voice paths: 8000 Hz, 16-bit signed, mono, little-endian, so a 20 ms
 * frame is 160 samples or 320 bytes.
 */
public class RoIPAudioFormat extends AudioFormat {

    private static final RoIPAudioFormat instance = new RoIPAudioFormat();

    private RoIPAudioFormat() {
        super(8000.0F, 16, 1, true, false);
    }

    public static RoIPAudioFormat getInstance() {
        return instance;
    }
}
