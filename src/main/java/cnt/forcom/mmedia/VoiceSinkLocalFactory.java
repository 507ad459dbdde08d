/*
 * Opens and starts a local speaker sink for a named output device. A name containing "Left" or
 * "Right" has that word removed and gets a stereo sink on one channel, with the flag true for
 * Left. Any other name gets a plain speaker.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.local.VoiceSinkLocalSpeaker;
import cnt.forcom.mmedia.local.VoiceSinkLocalStereoSpeaker;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VoiceSinkLocalFactory implements VoiceSinkFactory {

    protected VoiceSinkLocalFactory() {
    }

    @Override
    public VoiceSink getSink(String device) {
        VoiceSinkLocalSpeaker sink = null;
        try {
            // A null device throws NullPointerException here. "Left" is checked first, so "USB
            // Left" becomes "USB " with its trailing space kept, and "LeftRight" becomes "Right"
            // with true.
            if (device.contains("Left")) {
                device = device.replaceAll("Left", "");
                sink = new VoiceSinkLocalStereoSpeaker(device, true);
            } else if (device.contains("Right")) {
                device = device.replaceAll("Right", "");
                sink = new VoiceSinkLocalStereoSpeaker(device, false);
            } else {
                sink = new VoiceSinkLocalSpeaker(device);
            }
            // If creating or starting the sink throws IOException, the error is logged at SEVERE
            // and the caller gets null, not an exception.
            sink.start();
        } catch (IOException ex) {
            Logger.getLogger(VoiceSinkLocalSpeaker.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return sink;
    }
}
