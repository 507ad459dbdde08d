/*
 * Converts 16-bit PCM to u-law using Tritonus, then XORs each output byte with 0xAA, producing one
 * output byte per two input bytes. The array-returning encode sizes a new buffer and hands the
 * work to the offset-based one.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWHAMEncoder_impl implements Encoder {
    
    @Override
    public int encode(byte[] in, int inOffset, int inLength, byte[] out, int outOffset) {
        
        if(in == null || out == null)
            throw new IllegalArgumentException();
        
        if(inOffset > inLength)
            throw new IllegalArgumentException();
        
        if(((inLength-inOffset) % 2) != 0)
            throw new IllegalArgumentException();
        
        if(out.length - outOffset < (inLength-inOffset)/2)
            throw new IllegalArgumentException();
        
        // The false argument tells Tritonus to read the samples as little-endian.
        TConversionTool.pcm162ulaw(in, inOffset, out, outOffset, ((inLength-inOffset)/2), false);
        for (int i=outOffset; i<outOffset+(inLength-inOffset)/2; i++)
        {
            out[i] ^= 0xAA;
        }
        return (inLength-inOffset)/2;
    }

    @Override
    public byte[] encode(byte[] in, int inOffset, int inLength) {
        
        if(in == null)
            throw new IllegalArgumentException();
        
        if(inOffset > inLength)
            throw new IllegalArgumentException();
        
        byte[] out = new byte[(inLength-inOffset)/2];
        
        this.encode(in, inOffset, inLength, out, 0);
        
        return out;
    }
}
