/*
 * Encodes 16-bit little-endian PCM into IMBE through the native library imbelib. encode walks the
 * input in 320-byte chunks of 160 samples. encode_20ms_chunk scales each chunk, gets eight field
 * values from imbe_encode, and packs them into 11 bytes with imbe_pack. The constructor calls init
 * to get a handle, deInit frees it, and finalize calls deInit.
 */
package cnt.forcom.mmedia.encoders;

public final class IMBEEncoder_impl implements Encoder {
    
    private static boolean isLibLoaded=false;
    
    private long hnd;
    private boolean inited;
        
    static {
        // A missing library is only printed, so the class still loads and init leaves inited
        // false.
        try {        
            System.loadLibrary("imbelib");  
            isLibLoaded=true;
        }catch( UnsatisfiedLinkError ex){
            System.out.println(ex.getMessage());
        }
    }
    
    /**
     * Reverse of the decoder's imbe_unpack: fields of 12, 12, 12, 12, 11, 11, 11 and 7 bits fill
     * 88 bits, most significant first. Example: u0 0x123 and u1 0x456 give bytes 0x12 0x34 0x56.
     */
    static void imbe_pack(byte[] out,int off,short u0,short u1,short u2,short u3,short u4,short u5,short u6,short u7){
        // Masking first keeps an oversized value from spilling into its neighbours.
        u0=(short)(u0&0x0FFF);
        u1=(short)(u1&0x0FFF);
        u2=(short)(u2&0x0FFF);
        u3=(short)(u3&0x0FFF);
        u4=(short)(u4&0x07FF);
        u5=(short)(u5&0x07FF);
        u6=(short)(u6&0x07FF);
        u7=(short)(u7&0x007F);
        
        out[0+off]=(byte)( u0>>4);
        out[1+off]=(byte)((u0<<4) | (u1>>8));
        out[2+off]=(byte)( u1);
        out[3+off]=(byte)( u2>>4);
        out[4+off]=(byte)((u2<<4) | (u3>>8));
        out[5+off]=(byte)( u3);
        out[6+off]=(byte)( u4>>3);
        out[7+off]=(byte)((u4<<5) | (u5>>6));
        out[8+off]=(byte)((u5<<2) | (u6>>9));
        out[9+off]=(byte)( u6>>1);
        out[10+off]=(byte)((u6<<7 & 0x80) | (u7  &0x007F));
    }
    
    private native long imbe_init();    
    private native void imbe_deinit(long handle);
    private native short[] imbe_encode(long handle,short[] samples);    
    
    private int encode_20ms_chunk(byte[] inData, int inOff, byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        // Room is checked against the ends of the arrays, not against inLen.
        if((inData.length-(inOff)) < 320)throw new IllegalArgumentException("in buffer data size < 320");
        if((outData.length-(outOff)) < 11)throw new IllegalArgumentException("out buffer size < 11");


        short[] sound_vector=new short[160];   
        for(int j=0;j<sound_vector.length;j++ ){
            // Joins each sample low byte first. An arithmetic shift then divides it by 8 and keeps
            // the sign: bytes 0x00 0x10 give 4096, which becomes 512.
            sound_vector[j]=(short)(  (((int)inData[j*2+1+inOff]<<8)&0x00FF00) |  (((int)inData[j*2+inOff]   )&0x0000FF)  );
            sound_vector[j]>>=3;             
        }
        short[] imbe=imbe_encode(hnd,sound_vector);
        // On a null result nothing is written and 0 is returned, so the next chunk lands at the
        // same output offset.
        if(imbe!=null){
            imbe_pack(outData,outOff,
                      imbe[0],
                      imbe[1],
                      imbe[2],
                      imbe[3],
                      imbe[4],
                      imbe[5],
                      imbe[6],
                      imbe[7]);             
            return 11;
        } 
        
        return 0;
    }
    
    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        if((inLen-inOff)%2!=0)throw new IllegalArgumentException();
        
        //2 == 16BIT; 
        //11 == out packet size
        //160 nof samples in 1 20ms chunk (each sample 2 bytes)
        int nof_20ms_chunks=(inLen-inOff)/(2*160);
        
        
        int pkt_offset=0;
        int raw_offset=0;
        
        // Output room is checked per chunk, so a short buffer throws after the earlier chunks are
        // written.
        for(int i=0;i<nof_20ms_chunks;i++){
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
        //11 == out packet size
        //160 nof samples in 1 20ms chunk (each sample 2 bytes)
        int nof_20ms_chunks=(inLen-inOff)/(2*160);
        
        // If some chunks fail to encode, the unused bytes stay zero at the end of the array.
        byte[] output = new byte[nof_20ms_chunks*11];
        encode(inData,inOff, inLen, output,0);
        return output;
    }    
        
    public IMBEEncoder_impl() {
        init();
    }    
    @Override
    public void init() {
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
