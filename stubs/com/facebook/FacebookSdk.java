// Stand-in for the Facebook SDK's start-up calls, under the names App.onCreate calls them
// (G: application id, D: initialise with a context, F/I/H: auto-init, auto-logging and
// advertiser-id switches, c: finish initialising). It keeps the settings on the device.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static String applicationId;
    private static Context context;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIdCollectionEnabled;
    private static boolean initialized;

    public static void G(String id) {
        applicationId = id;
    }

    public static void D(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void F(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void I(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void H(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }

    public static void c() {
        initialized = context != null && applicationId != null;
    }
}
