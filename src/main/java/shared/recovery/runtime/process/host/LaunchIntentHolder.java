package shared.recovery.runtime.process.host;

import android.content.Context;
import android.content.Intent;

/** Holds the intent that opens the main screen, for the process's notifications. */
public class LaunchIntentHolder {
    private static Context context;
    private static Intent intent;

    public static void init(Context context) {
        // The application context, so this static field keeps no activity alive.
        LaunchIntentHolder.context = context.getApplicationContext();
    }

    public static void setIntent(Intent intent) {
        LaunchIntentHolder.intent = intent;
    }

    /**
     * After this, both values must be set again before use.
     */
    public static void clear() {
        context = null;
        intent = null;
    }
}
