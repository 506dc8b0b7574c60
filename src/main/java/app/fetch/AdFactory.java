package app.fetch;

import android.content.Context;
import android.provider.Settings;

public class AdFactory {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
