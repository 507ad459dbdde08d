/*
 * Gives out one voice source and one voice sink that do nothing, whatever device is asked for;
 * starting, stopping, pausing and closing have no effect, and writes report success.
 */
package cnt.forcom.mmedia;

public class AudioFactoryNullAudio implements VoiceSinkFactory, VoiceSourceFactory {

    /**
     * One instance is shared by every getSource call; framers passed to connectFramer are not
     * kept, so they never receive audio.
     */
    private VoiceSource nullVoiceSource = new VoiceSource() {
        @Override
        public void connectFramer(VoiceFramer vf) {
        }

        @Override
        public void disconnectFramer(VoiceFramer vf) {
        }

        @Override
        public void startSource() {
        }

        @Override
        public void stopSource() {
        }
    };

    private VoiceSink nullVoiceSink = new VoiceSink() {
        @Override
        public void close() {
        }

        @Override
        public void pause() {
        }

        @Override
        public int write(byte[] b, int off, int len) {
            // Nothing is written; every byte counts as taken.
            return len;
        }
    };

    @Override
    public VoiceSource getSource(String device) {
        return nullVoiceSource;
    }

    @Override
    public VoiceSource getSource() {
        return getSource(null);
    }

    /**
     * The device name, null included, is ignored; every call returns the same sink.
     */
    @Override
    public VoiceSink getSink(String device) {
        return nullVoiceSink;
    }

}
