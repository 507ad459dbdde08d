package cnt.forcom.mmedia.decoders;

/**
 * Turns coded frames into 16-bit PCM. len is the end index in data, not a count.
 */
public interface Decoder {

    byte[] decode(byte[] data, int off, int len);

    default void init() {
    }

    default void deInit() {
    }
}
