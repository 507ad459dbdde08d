/*
 * Expands mu-law bytes into 16-bit little-endian PCM, and gives null when the range is empty.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWDecoder_impl implements Decoder{
    @Override
    public byte[] decode(byte[] data, int off, int len) {
       if(len==0)return null;
       // len-off is the byte count: off 0 and len 160 give 320 bytes.
       if((len-off)<1)return null;

       // Each mu-law byte expands to one 16-bit little-endian sample.
       int s_len=(len-off)*2;
       byte[] sound = new byte[s_len];
       TConversionTool.ulaw2pcm16(data, off, sound, 0, len-off, false);
       return sound;
    }
}
