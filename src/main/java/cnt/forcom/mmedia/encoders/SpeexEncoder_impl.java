/*
 * Encodes 16-bit little-endian PCM into Speex through the native library speexlib. encode walks
 * the input in 320-byte chunks of 160 samples. encode_20ms_chunk passes each chunk to speex_encode
 * with the handle from speex_init and copies the first 20 bytes of the result. The constructor
 * calls init, deInit frees the handle, and finalize calls deInit.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public final class SpeexEncoder_impl implements Encoder {
    
    private static boolean isLibLoaded=false;
    
    private long hnd;
    private boolean inited;
        
    static {
        // A missing library is only printed, so the class still loads and init leaves inited
        // false.
        try {        
            System.loadLibrary("speexlib");  
            isLibLoaded=true;
        }catch( UnsatisfiedLinkError ex){
            System.out.println(ex.getMessage());
        }
    }
    

    private native long speex_init();    
    private native void speex_deinit(long handle);
    private native byte[] speex_encode(long handle,short[] samples);    
    
    private int encode_20ms_chunk(byte[] inData, int inOff, byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        // Room is checked against the ends of the arrays, not against inLen.
        if((inData.length-(inOff)) < 320)throw new IllegalArgumentException("in buffer data size < 320");
        if((outData.length-(outOff)) < 20)throw new IllegalArgumentException("out buffer size < 11");


        short[] sound_vector=new short[160];
        
        for(int j=0;j<sound_vector.length;j++ ){
            // Unlike the IMBE encoder, samples are passed on unscaled.
            sound_vector[j]=TConversionTool.bytesToShort16(inData,j*2+inOff,false);
        }
        byte[] speex=speex_encode(hnd,sound_vector);
        // Exactly 20 bytes are taken; a null or shorter result makes arraycopy throw.
        System.arraycopy(speex, 0,outData, outOff, 20);
        return 20;
    }
    
    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        if((inLen-inOff)%2!=0)throw new IllegalArgumentException();
        
        //2 == 16BIT; 
        //20 == out packet size
        //160 nof samples in 1 20ms chunk (each sample 2 bytes)
        int nof_20ms_chunks=(inLen-inOff)/(2*160);
        
        
        int pkt_offset=0;
        int raw_offset=0;
        
        for(int i=0;i<nof_20ms_chunks;i++){
            // Output room is checked per chunk, so a short buffer throws after the earlier chunks
            // are written.
            pkt_offset+=encode_20ms_chunk(inData, inOff+raw_offset, outData, outOff+pkt_offset);
            raw_offset+=2*160;
        }
        
        return pkt_offset;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        
        //2 == 16BIT; 
        //20 == out packet size
        //160 nof samples in 1 20ms chunk (each sample 2 bytes)
        int nof_20ms_chunks=(inLen-inOff)/(2*160);
        
        byte[] output = new byte[nof_20ms_chunks*20];
        encode(inData,inOff, inLen, output,0);
        return output;
    }    
        
    public SpeexEncoder_impl() {
        init();
    }    
    @Override
    public void init() {
        // Repeated init calls keep the existing handle.
        if(inited)return;
        if(!isLibLoaded)return;
                
        hnd=speex_init();
        inited=true;
    }

    @Override
    public void deInit() {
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
