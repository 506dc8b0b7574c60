package app.net;

import android.content.Context;

/** Holds the application context for the process's network requests. */
public class NetworkClient {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so no activity is held past
        // its life.
        appContext = context.getApplicationContext();
    }
}
