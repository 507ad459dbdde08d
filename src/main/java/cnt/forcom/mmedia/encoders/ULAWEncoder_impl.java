/*
 * Compresses 16-bit little-endian PCM into mu-law, one byte per sample, so 320 bytes of input give
 * 160 bytes.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // An odd byte count would leave half a sample.
        if((inLen-inOff)%2!=0)throw new IllegalArgumentException();
        if((outData.length-(outOff)) < (inLen-inOff)/2)throw new IllegalArgumentException();

        TConversionTool.pcm162ulaw(inData,inOff,outData,outOff,(inLen-inOff)/2,false);

        return (inLen-inOff)/2;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // Sized to half the range; the other encode refuses an odd length and a null outData.
        byte[] encoded = new byte[(inLen-inOff)/2];
        encode(inData,inOff, inLen, encoded, 0);
        return encoded;
    }
    
}
