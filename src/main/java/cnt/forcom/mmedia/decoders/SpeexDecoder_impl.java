/*
 * Decodes Speex speech through the native library speexlib. Whole 20-byte frames are copied into
 * one array, decoded by speex_decode with the handle from speex_init, and the samples are written
 * as little-endian 16-bit PCM. The constructor calls init, deInit frees the handle, and finalize
 * calls deInit.
 */
package cnt.forcom.mmedia.decoders;

import java.util.Arrays;

import org.tritonus.share.sampled.TConversionTool;

public final class SpeexDecoder_impl implements Decoder {
    
    private static boolean isLibLoaded=false;
    
    private long hnd;
    private boolean inited;
    
    
    static {
        try {        
            // Rethrowing stops the class from loading when speexlib is missing.
            System.loadLibrary("speexlib");  
            isLibLoaded=true;
        }catch( UnsatisfiedLinkError ex){
            System.out.println(ex.getMessage());
            throw ex;
        }
    }
        
    private native long speex_init();    
    private native void speex_deinit(long handle);
    private native short[] speex_decode(long handle,byte[] frames);    
    
    public SpeexDecoder_impl() {
        init();
    }    
            
    @Override
    public byte[] decode(byte[] data, int off, int len) {
    
        if(!inited)return null;
        if(!isLibLoaded)return null;
        
        //there are 20 bytes for each 20ms chunk
        int nof_20ms_chunks=(len-off)/20;
        // Example: 45 bytes from off give 2 frames, so 40 bytes are passed on and 5 are dropped.
        byte[] frame_vector=Arrays.copyOfRange(data,off,off+nof_20ms_chunks*20);

        short[] snd=speex_decode(hnd,frame_vector);
        // A null native result makes decode return null.
        if(snd!=null){
            byte[] d=new byte[snd.length*2];
            for(int i=0;i<snd.length;i++){
                TConversionTool.intToBytes16(snd[i], d, i*2, false);
            }
            return d;
        }
        
        return null;
    }

    @Override
    public void init() {
        if(inited)return;
        if(!isLibLoaded)return;
        
        hnd=speex_init();
        inited=true;
    }

    @Override
    public void deInit() {
        // After deInit, decode returns null until init runs again.
        if(!inited)return;
        if(!isLibLoaded)return;
        
        speex_deinit(hnd);
        inited=false;
    }    
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deInit();
    }    
    
}
