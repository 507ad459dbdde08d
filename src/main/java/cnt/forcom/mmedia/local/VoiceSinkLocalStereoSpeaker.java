package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.RoIPAudioFormat;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

/**
 * Speaker on one channel of a stereo line: each mono sample is played on the left or the right
 * channel, the other channel stays silent.
 */
public class VoiceSinkLocalStereoSpeaker extends VoiceSinkLocalSpeaker
{
    private final boolean left;
    private byte[] stereo = new byte[0];

    public VoiceSinkLocalStereoSpeaker(String audioOutDevice, boolean left) throws IOException
    {
        super(audioOutDevice);
        this.left = left;
    }

    @Override
    protected AudioFormat getAudioFormat() {
        AudioFormat mono = RoIPAudioFormat.getInstance();
        return new AudioFormat(mono.getSampleRate(), mono.getSampleSizeInBits(), 2, true, mono.isBigEndian());
    }

    @Override
    protected void write_to_line(byte[] frame, int readed)
    {
        int samples = readed / 2;
        if (stereo.length < samples * 4)
            stereo = new byte[samples * 4];
        int shift = left ? 0 : 2;
        for (int i = 0; i < samples; i++) {
            stereo[i * 4 + shift] = frame[i * 2];
            stereo[i * 4 + shift + 1] = frame[i * 2 + 1];
            stereo[i * 4 + 2 - shift] = 0;
            stereo[i * 4 + 3 - shift] = 0;
        }
        line.write(stereo, 0, samples * 4);
    }
}
