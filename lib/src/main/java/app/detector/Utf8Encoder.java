/*
 * Static helper that encodes a string as UTF-8 bytes; a null input throws NullPointerException.
 */
package app.detector;

import java.nio.charset.StandardCharsets;

public abstract class Utf8Encoder {
    public static byte[] encodeUtf8(String input) {
        return input.getBytes(StandardCharsets.UTF_8);
    }
}
