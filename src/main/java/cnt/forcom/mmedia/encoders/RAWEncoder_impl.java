/*
 * Passes PCM through unchanged: both encode forms copy the bytes from inOff to the end index
 * inLen, and the first returns the count.
 */
package cnt.forcom.mmedia.encoders;

import java.util.Arrays;

public class RAWEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen,byte[] outData,int outOff) {
        if(inData==null || outData==null)throw new IllegalArgumentException();
        if(inOff>inLen)throw new IllegalArgumentException();
        // outData needs room for the whole range after outOff.
        if((outData.length-(outOff)) < (inLen-inOff))throw new IllegalArgumentException();

        System.arraycopy(inData, inOff, outData, outOff, inLen-inOff);
        return (inLen-inOff);
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        return Arrays.copyOfRange(inData, inOff, inLen);
    }
    
}
