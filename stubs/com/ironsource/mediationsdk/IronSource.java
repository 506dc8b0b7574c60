// Stand-in for ironSource's IronSource: keeps the user's consent and the activity it was last resumed in.
// No ironSource ad is ever loaded (the app starts no ironSource load), so none is available to show.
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

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
    }
}
