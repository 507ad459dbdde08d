/*
 * Gives the VoiceSink that plays on the named output device.
 */
package cnt.forcom.mmedia;

public interface VoiceSinkFactory {

    VoiceSink getSink(String device);
}
