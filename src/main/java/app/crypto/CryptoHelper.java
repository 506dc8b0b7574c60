package app.crypto;

import android.util.Base64;

/**
 * Decodes the Base64 payloads the backend sends (bypass app lists, node keys, Ack records, clash configs).
 */
final public class CryptoHelper {
    final static private CryptoHelper instance = new CryptoHelper();

    static public CryptoHelper getInstance() {
        return instance;
    }

    /**
     * Plain Base64 with DEFAULT flags, so line breaks are tolerated. Malformed input throws
     * IllegalArgumentException.
     */
    public byte[] decrypt(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Same decoding as the String form.
     */
    public byte[] decrypt(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
