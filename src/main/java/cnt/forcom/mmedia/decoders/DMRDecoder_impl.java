package cnt.forcom.mmedia.decoders;

import java.util.Arrays;

public class DMRDecoder_impl implements Decoder{
    @Override
    public byte[] decode(byte[] data, int off, int len) {
        // The data already is PCM: a copy of the bytes from off to the end index len.
        return Arrays.copyOfRange(data, off, len);
    }
}
