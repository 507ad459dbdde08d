/*
 * Gives a VoiceSource for a named input device, or one chosen without a name.
 */
package cnt.forcom.mmedia;

public interface VoiceSourceFactory {

    VoiceSource getSource(String device);

    VoiceSource getSource();
}
