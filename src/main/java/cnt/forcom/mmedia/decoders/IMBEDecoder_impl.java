/*
 * Decodes IMBE speech through the native library imbelib. imbe_unpack turns each 11-byte frame
 * into eight shorts, all frames go to imbe_decode in one call with the handle from imbe_init, and
 * the returned samples are tripled and written as little-endian 16-bit PCM. The constructor calls
 * init, deInit frees the handle, and finalize calls deInit. decode returns null while no handle is
 * held.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.share.sampled.TConversionTool;

public final class IMBEDecoder_impl implements Decoder {
    
    private static boolean isLibLoaded=false;
    
    private long hnd;
    private boolean inited;
    
    
    static {
        // Rethrowing makes class loading fail when imbelib is missing, so any existing instance
        // has isLibLoaded set to true.
        try {        
            System.loadLibrary("imbelib");  
            isLibLoaded=true;
        }catch( UnsatisfiedLinkError ex){
            System.out.println(ex.getMessage());
            throw ex;
        }
    }
        
    private native long imbe_init();    
    private native void imbe_deinit(long handle);
    private native short[] imbe_decode(long handle,short[] frames);    
    
    public IMBEDecoder_impl() {
        init();
    }    
    
    /**
     * Splits 88 bits, most significant first, into fields of 12, 12, 12, 12, 11, 11, 11 and 7
     * bits. The masks also drop the sign extension from each byte cast. Example: bytes 0x12 0x34
     * 0x56 give 0x123 and 0x456.
     */
    private static void imbe_unpack(byte[] in,int in_off,short[] imbe,int imbe_off){
        imbe[0+imbe_off]=(short)(((((int)in[0+in_off]<<4)&0x0FF0) | ((((int)in[1+in_off]>>4)&0x000F))));
        imbe[1+imbe_off]=(short)(((((int)in[1+in_off]<<8)&0x0F00) | (((int)in[2+in_off]    )&0x00FF)));
        imbe[2+imbe_off]=(short)(((((int)in[3+in_off]<<4)&0x0FF0) | ((((int)in[4+in_off]>>4)&0x000F))));
        imbe[3+imbe_off]=(short)(((((int)in[4+in_off]<<8)&0x0F00) | (((int)in[5+in_off]    )&0x00FF)));
        imbe[4+imbe_off]=(short)(((((int)in[6+in_off]<<3)&0x07F8) | ((((int)in[7+in_off]>>5)&0x0007))));
        imbe[5+imbe_off]=(short)(((((int)in[7+in_off]<<6)&0x07C0) | ((((int)in[8+in_off]>>2)&0x003F))));
        imbe[6+imbe_off]=(short)(((((int)in[8+in_off]<<9)&0x0600) | (((int)in[9+in_off]<<1)&0x01FE) | (((int)in[10+in_off]>>7)&0x0001)));
        imbe[7+imbe_off]=(short)(  ((int)in[10+in_off])&0x007F);
        
        imbe[0+imbe_off]=(short)(imbe[0+imbe_off]&0x0FFF);
        imbe[1+imbe_off]=(short)(imbe[1+imbe_off]&0x0FFF);
        imbe[2+imbe_off]=(short)(imbe[2+imbe_off]&0x0FFF);
        imbe[3+imbe_off]=(short)(imbe[3+imbe_off]&0x0FFF);
        imbe[4+imbe_off]=(short)(imbe[4+imbe_off]&0x07FF);
        imbe[5+imbe_off]=(short)(imbe[5+imbe_off]&0x07FF);
        imbe[6+imbe_off]=(short)(imbe[6+imbe_off]&0x07FF);
        imbe[7+imbe_off]=(short)(imbe[7+imbe_off]&0x007F);
    }
            
    @Override
    public byte[] decode(byte[] data, int off, int len) {
    
        if(!inited)return null;
        if(!isLibLoaded)return null;
        
        //there are 11 bytes for each 20ms chunk
        int nof_20ms_chunks=(len-off)/11;
        // Example: 25 bytes give 2 frames and 16 shorts; the last 3 bytes are ignored.
        short[] frame_vector=new short[8*nof_20ms_chunks];
        
        for(int i=0;i<nof_20ms_chunks;i++){
            imbe_unpack(data, off+i*11, frame_vector, i*8);
        }

        short[] snd=imbe_decode(hnd,frame_vector);
        if(snd!=null){
            byte[] d=new byte[snd.length*2];
            for(int i=0;i<snd.length;i++){
                // Each sample is multiplied by 3 and written low byte first.
                TConversionTool.intToBytes16(snd[i]*3, d, i*2, false);
            }
            return d;
        }
        
        return null;
    }

    @Override
    public void init() {
        // Repeated init calls keep the existing handle.
        if(inited)return;
        if(!isLibLoaded)return;
        
        hnd=imbe_init();
        inited=true;
    }

    @Override
    public void deInit() {
        if(!inited)return;
        if(!isLibLoaded)return;
        
        imbe_deinit(hnd);
        inited=false;
    }    
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deInit();
    }    
    
}
