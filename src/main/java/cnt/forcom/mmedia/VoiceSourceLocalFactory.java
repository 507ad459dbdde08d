/*
 * Hands out one microphone source for the whole process. It is created and started on the first
 * request, and every later request returns that same object.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.local.VoiceSourceLocalMic;

public class VoiceSourceLocalFactory implements VoiceSourceFactory{

    /**
     * Static, so the microphone is shared by all instances of this factory.
     */
    private static VoiceSourceLocalMic source = null;

    protected VoiceSourceLocalFactory() {
    }
    /**
     * Returns the shared microphone source, creating and starting it on first use.
     */
    @Override
    public VoiceSource getSource(String device) {
        // The device name is ignored; every call returns the same microphone.
        if(source != null)
            return source;

        source = new VoiceSourceLocalMic();
        source.startSource();

        return source;
    }

    @Override
    public VoiceSource getSource() {
        return getSource(null);
    }
}
