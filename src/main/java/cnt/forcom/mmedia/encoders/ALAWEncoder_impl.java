/*
 * Compresses 16-bit little-endian PCM into A-law, one byte per sample. The array-returning
 * overload sizes its buffer and delegates to the checked overload.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class ALAWEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // Samples are two bytes each, so an odd span is rejected; 320 input bytes give 160 output
        // bytes.
        if((inLen-inOff)%2!=0)throw new IllegalArgumentException();
        if((outData.length-(outOff)) < (inLen-inOff)/2)throw new IllegalArgumentException();

        TConversionTool.pcm162alaw(inData,inOff,outData,outOff,(inLen-inOff)/2,false);         
        
        return (inLen-inOff)/2;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // An odd span passes this method but throws in the delegate.
        byte[] encoded = new byte[(inLen-inOff)/2];
        encode(inData,inOff, inLen, encoded, 0);
        return encoded;
    }
    
}
