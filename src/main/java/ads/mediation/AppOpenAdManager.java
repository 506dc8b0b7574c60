/*
 * Keeps one app-open ad cached in a singleton and shows it on request. initialize stores the
 * Application and ad unit id that loadAd passes to AppOpenAd.load, so it must run before the first
 * load. loadAd requests a portrait ad unless a fresh one is already cached, and after each failure
 * schedules itself again in 5 seconds on retryHandler until retryCount runs out. The show methods
 * return false and start a load when an ad is already on screen or none is available. Otherwise
 * they show the ad, and when it is dismissed or fails to show they drop it, reset the retries and
 * load the next one.
 */
package ads.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenAdManager {
    /**
     * Null until a load succeeds, and set back to null once the ad is dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Epoch milliseconds of the last successful load, read by wasLoadedWithinHours.
     */
    private long lastLoadTime = 0;
    /**
     * True from onAdShowedFullScreenContent until dismissal or a show failure, and blocks a second
     * show while it is set.
     */
    private boolean showingAd = false;
    private String adUnitId;
    private Application application;
    /**
     * Failed loads left to retry. The post-decrement check allows 24 retries from 24, and at 5
     * seconds apart they span about two minutes. It is reset to 24 when a fresh ad is already
     * cached and after each show ends.
     */
    private int retryCount = 24;
    /**
     * The no-argument Handler binds to the Looper of the thread that first touches InstanceHolder,
     * and every retry runs on that thread.
     */
    private Handler retryHandler = new Handler();

    private AppOpenAdManager() {
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The JVM creates the instance lazily and only once, on first access to the holder.
     */
    private static class InstanceHolder {
        private static AppOpenAdManager instance = new AppOpenAdManager();
    }

    public static AppOpenAdManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Overwrites both values on the shared instance on each call and returns the same object as
     * getInstance.
     */
    public static AppOpenAdManager initialize(Application application, String adUnitId) {
        InstanceHolder.instance.application = application;
        InstanceHolder.instance.adUnitId = adUnitId;
        return InstanceHolder.instance;
    }

    /**
     * Example: an ad loaded 3 hours ago with hours = 4 gives 10,800,000 < 14,400,000, so the check
     * is true.
     */
    private boolean wasLoadedWithinHours(long hours) {
        long dateDifference = (new Date()).getTime() - this.lastLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    /**
     * Each call that gets past the availability check builds a new callback and sends a new
     * request.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            retryCount = 24;
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                lastLoadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Retry after a short delay while retries remain
                if (retryCount-- > 0) {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    }, 5000);
                }

            }
        };
        AdRequest request = buildAdRequest();
        // application and adUnitId are set only in initialize, so that call must come before any
        // load.
        AppOpenAd.load(application, this.adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * An ad older than 4 hours counts as unavailable even while it is still referenced, so the
     * show methods reload it.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    /**
     * Removes every pending retry runnable but leaves retryCount as it is, so a later failed load
     * can still schedule retries.
     */
    public void cancelRetries() {
        retryHandler.removeCallbacksAndMessages(null);
    }

    public boolean show(Activity activity) {
        return showWithoutCallback(activity);
    }

    public boolean showWithCallback(
            Activity activity, FullScreenContentCallback fullScreenContentCallback) {
        return showInternal(activity, fullScreenContentCallback);
    }

    public boolean showWithoutCallback(Activity activity) {
        // A busy or empty slot starts a load instead of showing, so a later call can succeed.
        if (showingAd || !isAdAvailable()) {
            this.loadAd();
            return false;
        }
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        AppOpenAdManager.this.appOpenAd = null;
                        AppOpenAdManager.this.showingAd = false;
                        retryCount = 24;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The failed ad is dropped and replaced, as after a dismissal.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        showingAd = true;
                    }
                };

        // The callback is attached before show so that the showed event updates showingAd.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
        return true;
    }

    /**
     * Same flow as showWithoutCallback, but after the internal state is updated each event is
     * forwarded to the caller's callback, which may be null.
     */
    public boolean showInternal(Activity activity, FullScreenContentCallback fullScreenContentCallback) {
        if (showingAd || !isAdAvailable()) {
            this.loadAd();
            return false;
        }
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // State is cleared and a replacement load starts before the caller is notified, so
                // isAdAvailable is already false inside the caller's handler.
                appOpenAd = null;
                showingAd = false;
                retryCount = 24;
                loadAd();
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                showingAd = false;
                retryCount = 24;
                loadAd();
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(adError);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                showingAd = true;
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdShowedFullScreenContent();

                }
            }
        };

        appOpenAd.setFullScreenContentCallback(callback);
        appOpenAd.show(activity);
        return true;
    }
}
