/*
 * Holds the process-wide media factories in static fields: a vocoder factory that callers can
 * replace, and local speaker and microphone factories that are fixed once the class loads.
 */
package cnt.forcom.mmedia;

public class MultiMediaSystem {

    private static VocoderFactory vocFactory = new VocoderFactory();
    private static VoiceSinkFactory vSinkFactory = new VoiceSinkLocalFactory();
    private static VoiceSourceFactory vSourceFactory = new VoiceSourceLocalFactory();

    
    /**
     * The new factory is seen by every later getVocoderFactory caller; the sink and source
     * factories have no setter.
     */
    public static void setVocoderFactory(VocoderFactory factory) {
        vocFactory = factory;
    }

    public static VocoderFactory getVocoderFactory() {
        return vocFactory;
    }
    
    public static VoiceSinkFactory getVoiceSinkFactory() {
        return vSinkFactory;
    }

    public static VoiceSourceFactory getVoiceSourceFactory() {
        return vSourceFactory;
    }


}
