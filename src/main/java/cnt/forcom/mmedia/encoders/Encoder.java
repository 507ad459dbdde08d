package cnt.forcom.mmedia.encoders;

/**
 * Turns 16-bit PCM into coded frames. inLen is the end index in inData, not a count.
 */
public interface Encoder {

    int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff);

    byte[] encode(byte[] inData, int inOff, int inLen);

    default void init() {
    }

    default void deInit() {
    }
}
