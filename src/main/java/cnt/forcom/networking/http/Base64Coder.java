package cnt.forcom.networking.http;

import java.util.Base64;

/**
 * Base64 decoding for the Basic authorization header.
 */
public class Base64Coder {

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static byte[] decode(String s) {
        return Base64.getDecoder().decode(s);
    }
}
