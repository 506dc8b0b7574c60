// Stand-in for ironSource's IronSource: keeps the user's consent and the activity it was last resumed in.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    private static boolean consent;
    private static Activity resumedActivity;

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
