package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ads.mediation.AdManager2;
import ads.mediation.AppOpenAdManager;
import app.config.FetchResult;
import app.settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    // Without the Tencent network the splash shows the app-open ad App loaded. The stand-in closes it at once, so the
    // test takes the ad's callback and keeps it up past the launch time: the main screen opens once, on its dismissal.
    @Test
    public void anAppOpenAdUpPastTheLaunchTimeOpensTheMainScreenOnceWhenDismissed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field first = SplashActivity.class.getDeclaredField("isFirstLaunch");
        first.setAccessible(true);
        first.setBoolean(null, true); // once per process, and all tests share one
        Settings.getInstance().saveCurrentProfile(new Gson().fromJson("{\"showAppOpenAds\":true,\"launchTime\":1000}", FetchResult.class));
        // Cleared so ad initialization runs again in this test rather than being skipped for the
        // shared process.
        AdManager2.initialized = false;
        // Runs the main-looper work queued by the profile save before the splash is built.
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildActivity(SplashActivity.class).create().start(); // the ad is asked to show; nothing has run yet
        Field adField = AppOpenAdManager.class.getDeclaredField("appOpenAd");
        adField.setAccessible(true);
        FullScreenAd ad = (FullScreenAd) adField.get(AppOpenAdManager.getInstance());
        Field callbackField = FullScreenAd.class.getDeclaredField("callback");
        callbackField.setAccessible(true);
        FullScreenContentCallback callback = (FullScreenContentCallback) callbackField.get(ad);
        // With the field cleared, the ad's own immediate close reaches nobody, and only the held
        // callback drives the splash.
        callbackField.set(ad, null);
        callback.onAdShowedFullScreenContent();
        // 3000 ms is well past the profile's launchTime of 1000, so the launch timer has expired
        // while the ad is still up, and it must not open the main screen.
        AppBoot.runUntil(() -> false, 3000); // past the launch time on Robolectric's clock
        assertNull(shadowOf(app).getNextStartedActivity());

        callback.onAdDismissedFullScreenContent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivityV3.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second start would mean both the expired timer and the dismissal opened the main
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
