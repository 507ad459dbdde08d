/*
 * Narrows the advertised codec list to four names, probing each the same way as the base class: a
 * name is added only when both its decoder and encoder construct without an Error. getCodecId,
 * newDecoder and newEncoder are inherited unchanged, so ids for DPMR, DMR or the HAM variants
 * still build those codecs here.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.decoders.GSMDecoder_impl;
import cnt.forcom.mmedia.decoders.IMBEDecoder_impl;
import cnt.forcom.mmedia.decoders.SpeexDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWDecoder_impl;
import cnt.forcom.mmedia.encoders.GSMEncoder_impl;
import cnt.forcom.mmedia.encoders.IMBEEncoder_impl;
import cnt.forcom.mmedia.encoders.SpeexEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWEncoder_impl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Codec factory offering only G.711, GSM, IMBE and Speex.
 *
 */
public class VocoderFactoryProff extends VocoderFactory {

    /**
     * Public, unlike the base constructor, so code outside this package can create one and pass it
     * to MultiMediaSystem.setVocoderFactory.
     */
    public VocoderFactoryProff() {
        super();
    }
    @Override
    public Collection<String> getAvailebleCodecs() {

        // The cache is the base class's static field, so if the base factory filled it first, this
        // returns the base's longer list, and the reverse also holds.
        if (codecList != null) {
            return codecList;
        }
        codecList = new ArrayList<String>();
        ULAWDecoder_impl ulaw_decoder = null;
        GSMDecoder_impl gsm_decoder = null;
        IMBEDecoder_impl imbe_decoder = null;
        SpeexDecoder_impl speex_decoder = null;
        ULAWEncoder_impl ulaw_encoder = null;
        GSMEncoder_impl gsm_encoder = null;
        IMBEEncoder_impl imbe_encoder = null;
        SpeexEncoder_impl speex_encoder = null;

        // Add G.711
        try {
            ulaw_decoder = new ULAWDecoder_impl();
            ulaw_encoder = new ULAWEncoder_impl();
        } catch (Error ex) {
            ulaw_decoder = null;
            ulaw_encoder = null;
        }
        if (ulaw_decoder != null && ulaw_encoder != null) {
            codecList.add("G.711");
        }

        // Add GSM
        try {
            gsm_decoder = new GSMDecoder_impl();
            gsm_encoder = new GSMEncoder_impl();
        } catch (Error ex) {
            gsm_decoder = null;
            gsm_encoder = null;
        }
        if (gsm_decoder != null && gsm_encoder != null) {
            codecList.add("GSM");
        }

        // Add IMBE
        try {
            imbe_decoder = new IMBEDecoder_impl();
            imbe_encoder = new IMBEEncoder_impl();
        } catch (Error ex) {
            imbe_decoder = null;
            imbe_encoder = null;
        }
        if (imbe_decoder != null && imbe_encoder != null) {
            codecList.add("IMBE");
        }

        // Add Speex
        try {
            speex_decoder = new SpeexDecoder_impl();
            speex_encoder = new SpeexEncoder_impl();
        } catch (Error ex) {
            speex_decoder = null;
            speex_encoder = null;
        }
        if (speex_decoder != null && speex_encoder != null) {
            codecList.add("Speex");
        }

        // The order is G.711, GSM, IMBE, Speex, keeping only those whose probe passed.
        return codecList;
    }

}
