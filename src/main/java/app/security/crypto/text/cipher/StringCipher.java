/*
 * Returns the given text unchanged, whatever key is passed.
 */
package app.security.crypto.text.cipher;

final public class StringCipher {
    public String decrypt(String text, String key) {
        return text;
    }
}
