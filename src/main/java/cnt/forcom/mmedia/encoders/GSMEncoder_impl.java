/*
 * Encodes PCM into GSM frame by frame. It splits the input into 160-sample frames, widens each to
 * shorts and hands it to one tritonus encoder kept for the object's life, then appends each
 * 33-byte result to the output.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class GSMEncoder_impl implements Encoder{
    private final org.tritonus.lowlevel.gsm.Encoder encoder=new org.tritonus.lowlevel.gsm.Encoder();
    /**
     * These buffers are reused for every frame and shared by all calls on this object.
     */
    private final short[] signal=new short[160];
    private final byte[] gsmChunk=new byte[33];

    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        int ret=0;
 
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // Whole 320-byte frames only (160 little-endian samples), 33 bytes out for each.
        if((inLen-inOff)%320!=0)throw new IllegalArgumentException();
        
        // For example, inOff 0 and inLen 960 give 3 frames and 99 bytes of output.
        final int framesNum=(inLen-inOff)/320;
        
        if((outData.length-(outOff)) < framesNum*33)throw new IllegalArgumentException();
        
        for(int i=0;i<framesNum;i++){            
            for(int j=0;j<160;j++ )signal[j]=TConversionTool.bytesToShort16(inData,inOff+j*2+i*320,false); //2 = bytes in sample
            
            encoder.encode(signal, gsmChunk);
            System.arraycopy(gsmChunk, 0, outData, outOff + i*33,gsmChunk.length);

            ret+=33;
        }
        
        return ret;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // Sized by whole frames only, so a partial frame makes the call below throw.
        byte[] encoded = new byte[((inLen-inOff)/320)*33];
        encode(inData,inOff, inLen, encoded, 0);
        return encoded;
    }
    
}
