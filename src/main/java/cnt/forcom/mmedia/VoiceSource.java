package cnt.forcom.mmedia;

import java.io.PipedOutputStream;

/**
 * Origin of PCM in the RoIPAudioFormat. Each connected framer gets the frames in its pipe.
 */
public interface VoiceSource {

    public interface VoiceFramer {

        PipedOutputStream getOutStream();
    }

    void connectFramer(VoiceFramer vf);

    void disconnectFramer(VoiceFramer vf);

    void startSource();

    void stopSource();
}
