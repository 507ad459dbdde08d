/*
 * Unmasks mu-law bytes in the caller's array in place by XOR with 0xAA, then expands them into
 * 16-bit little-endian PCM, two bytes per input byte. An empty span gives null.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWHAMDecoder_impl implements Decoder{
    @Override
    public byte[] decode(byte[] data, int off, int len) {
       if(len==0)return null;
       if((len-off)<1)return null;

       int s_len=(len-off)*2;
       byte[] sound = new byte[s_len];
       
        for (int i = off; i < len; i++) {
            data[i] ^= 0xAA;
        }       
       TConversionTool.ulaw2pcm16(data, off, sound, 0, len-off, false);
       return sound;       
    }
}
