/*
 * Probes which codecs can be built by constructing a decoder and encoder for each, and caches the
 * usable names in a static list. It maps codec names and codec objects to integer ids, and builds
 * decoders and encoders from those ids. Unknown names give 0, unknown objects give
 * Integer.MAX_VALUE, and unknown ids build a mu-law codec.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.decoders.ALAWDecoder_impl;
import cnt.forcom.mmedia.decoders.DMRDecoder_impl;
import cnt.forcom.mmedia.decoders.DPMRDecoder_impl;
import cnt.forcom.mmedia.decoders.Decoder;
import cnt.forcom.mmedia.decoders.GSMDecoder_impl;
import cnt.forcom.mmedia.decoders.GSMHAMDecoder_impl;
import cnt.forcom.mmedia.decoders.IMBEDecoder_impl;
import cnt.forcom.mmedia.decoders.RAWDecoder_impl;
import cnt.forcom.mmedia.decoders.SpeexDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWHAMDecoder_impl;
import cnt.forcom.mmedia.encoders.ALAWEncoder_impl;
import cnt.forcom.mmedia.encoders.DMREncoder_impl;
import cnt.forcom.mmedia.encoders.DPMREncoder_impl;
import cnt.forcom.mmedia.encoders.Encoder;
import cnt.forcom.mmedia.encoders.GSMEncoder_impl;
import cnt.forcom.mmedia.encoders.GSMHAMEncoder_impl;
import cnt.forcom.mmedia.encoders.IMBEEncoder_impl;
import cnt.forcom.mmedia.encoders.RAWEncoder_impl;
import cnt.forcom.mmedia.encoders.SpeexEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWHAMEncoder_impl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory class to return codecs.
 *
 */
public class VocoderFactory {

    /**
     * Static and shared with subclasses: whichever class's getAvailebleCodecs runs first fills it,
     * and from then on calls of either class return that same list.
     */
    protected static Collection<String> codecList = null;

    /**
     * No id is 0, because getCodecId(String) returns 0 for an unknown name.
     */
    public static final int CODEC_RAW = -1;
    public static final int CODEC_GSM = 1;
    public static final int CODEC_G711u = 5;    
    public static final int CODEC_G711a = 6;    
    public static final int CODEC_SPEEX = 7;
    /**
     * In decimal these three ids are 85, 86 and 87.
     */
    public static final int CODEC_IMBE = 0x55;
    public static final int CODEC_DPMR = 0x56;
    public static final int CODEC_DMR = 0x57;    

    public static final int CODEC_GSM_HAM = 2;
    public static final int CODEC_G711u_HAM = 10;
        
    /**
     * Protected, so only this package and subclasses can build one, such as the static default in
     * MultiMediaSystem.
     */
    protected VocoderFactory() {
    }


    /**
     * Returns available codecs
     */
    public Collection<String> getAvailebleCodecs() {

        // The probe runs once per process; later calls return the cached collection, even if no
        // codec passed.
        if(codecList != null)
            return codecList;

        // The list is stored in the static field before probing starts.
        codecList = new ArrayList<String>();

        ULAWDecoder_impl ulaw_decoder = null;
        GSMDecoder_impl gsm_decoder = null;
        IMBEDecoder_impl imbe_decoder = null;
        SpeexDecoder_impl speex_decoder = null;

        ULAWHAMDecoder_impl ulawham_decoder = null;
        GSMHAMDecoder_impl gsmham_decoder = null;

        DPMRDecoder_impl dpmr_decoder = null;
        DMRDecoder_impl dmr_decoder = null;

        ULAWEncoder_impl ulaw_encoder = null;
        GSMEncoder_impl gsm_encoder = null;
        IMBEEncoder_impl imbe_encoder = null;
        SpeexEncoder_impl speex_encoder = null;

        ULAWHAMEncoder_impl ulawham_encoder = null;
        GSMHAMEncoder_impl gsmham_encoder = null;

        DPMREncoder_impl dpmr_encoder = null;
        DMREncoder_impl dmr_encoder = null;

        // Add G.711
        try {
            ulaw_decoder = new ULAWDecoder_impl();
            ulaw_encoder = new ULAWEncoder_impl();
       } catch (Error ex) {
            ulaw_decoder = null;
            ulaw_encoder = null;
        }
        // If the decoder succeeded but the encoder threw, both are nulled in the catch, so the
        // pair is dropped together.
        if (ulaw_decoder != null && ulaw_encoder != null)
            codecList.add("G.711");

        // Add GSM
        try {
            gsm_decoder = new GSMDecoder_impl();
            gsm_encoder = new GSMEncoder_impl();
        } catch (Error ex) {
            gsm_decoder = null;
            gsm_encoder = null;
        }
        if (gsm_decoder != null && gsm_encoder != null)
            codecList.add("GSM");

        // Add IMBE
        try {
            imbe_decoder = new IMBEDecoder_impl();
            imbe_encoder = new IMBEEncoder_impl();
        } catch (Error ex) {
            imbe_decoder = null;
            imbe_encoder = null;
        }
        if (imbe_decoder != null && imbe_encoder != null)
            codecList.add("IMBE");

        // Add Speex
        try {
            speex_decoder = new SpeexDecoder_impl();
            speex_encoder = new SpeexEncoder_impl();
        } catch (Error ex) {
            speex_decoder = null;
            speex_encoder = null;
        }
        if (speex_decoder != null && speex_encoder != null)
            codecList.add("Speex");

        // All the HAMs...

        // Add G.711 HAM
        try {
            ulawham_decoder = new ULAWHAMDecoder_impl();
            ulawham_encoder = new ULAWHAMEncoder_impl();
       } catch (Error ex) {
            ulawham_decoder = null;
            ulawham_encoder = null;
        }
        if (ulawham_decoder != null && ulawham_encoder != null)
            codecList.add("G.711 HAM");

        // Add GSM HAM
        try {
            gsmham_decoder = new GSMHAMDecoder_impl();
            gsmham_encoder = new GSMHAMEncoder_impl();
        } catch (Error ex) {
            gsmham_decoder = null;
            gsmham_encoder = null;
        }
        if (gsmham_decoder != null && gsmham_encoder != null)
            codecList.add("GSM HAM");

        // Add DPMR
        try {
            dpmr_decoder = new DPMRDecoder_impl();
            // The probe lets go of the DPMR device's port at once, for the decoders made later.
            dpmr_decoder.deInit();
            dpmr_encoder = new DPMREncoder_impl();
        } catch (Error ex) {
            dpmr_decoder = null;
            dpmr_encoder = null;
        }
        if (dpmr_decoder != null && dpmr_encoder != null)
            codecList.add("DPMR");

        // Add DMR
        try {
            // RAW and A-law are never probed or listed, although newDecoder and newEncoder can
            // build them.
            dmr_decoder = new DMRDecoder_impl();
            dmr_encoder = new DMREncoder_impl();
        } catch (Error ex) {
            dmr_decoder = null;
            dmr_encoder = null;
        }
        if (dmr_decoder != null && dmr_encoder != null)
            codecList.add("DMR");

        // Names appear in probe order: G.711, GSM, IMBE, Speex, G.711 HAM, GSM HAM, DPMR, DMR,
        // skipping any that failed.
        return codecList;
    }

    /**
     * Returns the codec "id"
     * @param codec codec name
     * @return the codec id, zero if something goes wrong
     */
    public final int getCodecId(String codec) {

        // contentEquals matches exactly and is case-sensitive, and a null name throws
        // NullPointerException. For example, "GSM HAM" gives 2 and "gsm" gives 0. "G.711" always
        // means mu-law, id 5, because no name leads to A-law, id 6.
        if("G.711".contentEquals(codec))
        {
            return CODEC_G711u;
        }
        if("Speex".contentEquals(codec))
        {
            return CODEC_SPEEX;
        }
        if("GSM".contentEquals(codec))
        {
            return CODEC_GSM;
        }
	if("IMBE".contentEquals(codec))
        {
            return CODEC_IMBE;
        }
	if("DPMR".contentEquals(codec))
        {
            return CODEC_DPMR;
        }
	if("DMR".contentEquals(codec))
        {
            return CODEC_DMR;
        }
        if("RAW".contentEquals(codec))
        {
            return CODEC_RAW;
        }
        if("G.711 HAM".contentEquals(codec))
        {
            return CODEC_G711u_HAM;
        }
        if("GSM HAM".contentEquals(codec))
        {
            return CODEC_GSM_HAM;
        }

        // 0 matches no CODEC constant, so passing it to newDecoder or newEncoder falls through to
        // the mu-law default.
        return 0;
    }

    
    /**
     * This method return the codecid for the given object
     * @return the codecid for the given object
     */
    public int getCodecId(Object obj) {
        // Null and unmatched objects give Integer.MAX_VALUE, not the 0 that the name lookup uses
        // for a miss.
        if(obj == null)
            return Integer.MAX_VALUE;

        // A decoder and an encoder of the same codec map to the same id, so either side of a pair
        // identifies the codec.
        if(obj instanceof GSMDecoder_impl ||
                obj instanceof GSMEncoder_impl)
            return CODEC_GSM;
        else if(obj instanceof IMBEDecoder_impl ||
                obj instanceof IMBEEncoder_impl)
            return CODEC_IMBE;
        else if(obj instanceof DPMRDecoder_impl ||
                obj instanceof DPMREncoder_impl)
            return CODEC_DPMR;
        else if(obj instanceof DMRDecoder_impl ||
                obj instanceof DMREncoder_impl)
            return CODEC_DMR;
        else if(obj instanceof RAWDecoder_impl ||
                obj instanceof RAWEncoder_impl)
            return CODEC_RAW;
        else if(obj instanceof ULAWDecoder_impl ||
                obj instanceof ULAWEncoder_impl)
            return CODEC_G711u;
        else if(obj instanceof ALAWDecoder_impl ||
                obj instanceof ALAWEncoder_impl)
            return CODEC_G711a;
        else if(obj instanceof SpeexDecoder_impl ||
                obj instanceof SpeexEncoder_impl)
            return CODEC_SPEEX;
        else if(obj instanceof ULAWHAMDecoder_impl ||
                obj instanceof ULAWHAMEncoder_impl)
            return CODEC_G711u_HAM;
        else if(obj instanceof GSMHAMDecoder_impl ||
                obj instanceof GSMHAMEncoder_impl)
            return CODEC_GSM_HAM;

        return Integer.MAX_VALUE;
    }

    /**
     * Instantiates a new decoder
     * @param decId The decoder Id to instantiate
     * @return The new decoder or new instance of ulaw decoder if the decoder is not found
     */
    public Decoder newDecoder(int decId) {
        // Constructor Errors are not caught here, so asking for a codec that failed the
        // availability probe throws instead of falling back.
        switch (decId) {
            case CODEC_RAW:
                return new RAWDecoder_impl();
            case CODEC_GSM:
                return new GSMDecoder_impl();
            case CODEC_G711u:
                return new ULAWDecoder_impl();
            case CODEC_G711a:
                return new ALAWDecoder_impl();
            case CODEC_SPEEX:
                return new SpeexDecoder_impl();
	    case CODEC_IMBE:
                return new IMBEDecoder_impl();
	    case CODEC_DPMR:
                return new DPMRDecoder_impl();
	    case CODEC_DMR:
                return new DMRDecoder_impl();
            case CODEC_G711u_HAM:
                return new ULAWHAMDecoder_impl();
            case CODEC_GSM_HAM:
                return new GSMHAMDecoder_impl();
        }
        // Any unmatched id lands here, for example 0 from an unknown name or Integer.MAX_VALUE
        // from an unknown object, and both give a mu-law decoder.
        return new ULAWDecoder_impl();
    }
    /**
     * Instantiates a new encoder
     * @param encId The encoder Id to instantiate
     * @return The new encoder or new instance of ulaw encoder if the encoder is not found
     */
    public Encoder newEncoder(int encId) {
        // Covers the same ids as newDecoder, so each id has a matching encoder and decoder.
        switch (encId) {
            case CODEC_RAW:
                return new RAWEncoder_impl();
            case CODEC_GSM:
                return new GSMEncoder_impl();
            case CODEC_G711u:
                return new ULAWEncoder_impl();
            case CODEC_G711a:
                return new ALAWEncoder_impl();
            case CODEC_SPEEX:
                return new SpeexEncoder_impl();
            case CODEC_IMBE:
                return new IMBEEncoder_impl();
            case CODEC_DPMR:
                return new DPMREncoder_impl();
            case CODEC_DMR:
                return new DMREncoder_impl();
            case CODEC_G711u_HAM:
                return new ULAWHAMEncoder_impl();
            case CODEC_GSM_HAM:
                return new GSMHAMEncoder_impl();
        }
        // As with decoders, an unknown id such as 0 quietly yields a mu-law encoder.
        return new ULAWEncoder_impl();
    }
}
