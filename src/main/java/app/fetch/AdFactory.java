package app.fetch;

import android.content.Context;
import android.provider.Settings;

public class AdFactory {
    /**
     * The device's ANDROID_ID; rewarded ads carry it as the user id for server-side verification.
     */
    public static String getDeviceId(Context context) {
        // Since Android 8 the value differs per signing key and user. It may be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
