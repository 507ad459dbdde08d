package cnt.forcom.mmedia.decoders;

public class DMRDecoder_impl implements Decoder{
    @Override
    public byte[] decode(byte[] data, int off, int len) {
        // Returns the caller's array unchanged; off and len are not applied.
        return data;
    }
}
