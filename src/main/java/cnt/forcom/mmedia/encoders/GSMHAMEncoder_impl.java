/*
 * Encodes 16-bit little-endian PCM into GSM 6.10 frames, turning each 320 input bytes into 33
 * output bytes. It then XORs the written bytes with 0xAA, the mask that GSMHAMDecoder_impl
 * removes. The encoder and the scratch buffers are reused for every frame.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class GSMHAMEncoder_impl implements Encoder{
    private final org.tritonus.lowlevel.gsm.Encoder encoder=new org.tritonus.lowlevel.gsm.Encoder();
    private final short[] signal=new short[160];
    private final byte[] gsmChunk=new byte[33];

    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        int ret=0;
 
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // Input must be whole frames: 640 bytes give 2 frames and need 66 bytes of room.
        if((inLen-inOff)%320!=0)throw new IllegalArgumentException();
        
        
        final int framesNum=(inLen-inOff)/320;
        
        if((outData.length-(outOff)) < framesNum*33)throw new IllegalArgumentException();
        

        
        for(int i=0;i<framesNum;i++){            
            for(int j=0;j<160;j++ )signal[j]=TConversionTool.bytesToShort16(inData,inOff+j*2+i*320,false); //2 = bytes in sample
            
            encoder.encode(signal, gsmChunk);
            System.arraycopy(gsmChunk, 0, outData, outOff + i*33,gsmChunk.length);

            ret+=33;
        }

        // The mask covers only the bytes this call wrote.
        for (int i = outOff; i < outOff+ret; i++) {
            outData[i] ^= 0xAA;
        }        
        
        return ret;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // A span that is not a multiple of 320 throws in the delegate.
        byte[] encoded = new byte[((inLen-inOff)/320)*33];
        encode(inData,inOff, inLen, encoded, 0);
        return encoded;
    }
    
}
