// Stand-in for App Center analytics (com.microsoft.appcenter:appcenter-analytics): events stay on the device, in its log.
package com.microsoft.appcenter.analytics;

import android.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = "AppCenterAnalytics";

    public static void trackEvent(String name) {
        Log.i(TAG, name);
    }

    public static void trackEvent(String name, Map<String, String> properties) {
        Log.i(TAG, name + " " + properties);
    }
}
