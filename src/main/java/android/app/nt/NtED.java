package android.app.nt;

import android.app.Activity;

/**
 * Holds the id and key the config hands over (blso and blsoEx): the key is the reCAPTCHA site key the verify
 * dialogs ask with, the id marks the device on the premium page.
 */
public final class NtED {
    /**
     * Volatile because init may run on a different thread from the readers.
     */
    private static volatile int id;
    private static volatile String key = "";

    private NtED() {
    }

    public static void init(int ntId, String ntKey) {
        id = ntId;
        // A null key is stored as empty, so getReCaptchaKey never returns null.
        key = ntKey == null ? "" : ntKey;
    }

    public static String getReCaptchaKey(Activity activity) {
        return key;
    }

    public static String getNativeDeviceColor() {
        return String.valueOf(id);
    }
}
