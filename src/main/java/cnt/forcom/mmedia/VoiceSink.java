package cnt.forcom.mmedia;

/**
 * Destination of PCM in the RoIPAudioFormat.
 */
public interface VoiceSink {

    /**
     * Plays len bytes of data from offset. Returns the amount taken, -1 on error.
     */
    int write(byte[] data, int offset, int len);

    void pause();

    void close();
}
