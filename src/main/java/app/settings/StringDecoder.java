/*
 * Decodes stored strings by passing each one through a single shared StringCipher with a fixed
 * key.
 */
package app.settings;

import app.security.crypto.text.cipher.StringCipher;

final public class StringDecoder {
    /**
     * Created once when the class initializes and shared by every caller of decode.
     */
    final static private StringCipher cipher = new StringCipher();

    static public String decode(String text) {
        return cipher.decrypt(text, "STRING_KEY_PLACEHOLDER");
    }
}
