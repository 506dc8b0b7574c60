/*
 * Load callback for the manager's default AdMob interstitial. On success it stores the ad,
 * attaches DefaultInterstitialCallback, shows the ad if an interstitial request is pending, and
 * only then forwards it to the caller's optional callback. A failed load clears the slot,
 * schedules loadAds through retryLoadAds and then forwards the error.
 */
package ads.mediation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadWrapper extends InterstitialAdLoadCallback {
    final AdManager manager;
    /**
     * May be null; kept so DefaultInterstitialCallback can reload with it after a dismissal.
     */
    final InterstitialAdLoadCallback loadCallback;

    InterstitialLoadWrapper(AdManager manager,
                            InterstitialAdLoadCallback loadCallback) {
        this.manager = manager;
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.i("InterstitialAdWrap",
                "onAdLoaded: admob interstitialAd");
        manager.admobInterstitial = interstitialAd;
        // Attached before the pending check, so a show started here already reports through it.
        manager.admobInterstitial.setFullScreenContentCallback(
                new DefaultInterstitialCallback(this));
        if (manager.interstitialPending) {
            if (!manager.paused) {
                manager.admobInterstitial.show(manager.activity);
            }
            manager.interstitialPending = manager.rewardPending = false;
        }
        if (loadCallback != null) {
            // Forwarded after the pending show, so this callback may receive an ad already on
            // screen.
            loadCallback.onAdLoaded(manager.admobInterstitial);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        manager.admobInterstitial = null;
        // The retry runs loadAds, which reloads this slot and any other empty one.
        manager.retryLoadAds(new RetryLoadTask(this), 5000);
        if (loadCallback != null) {
            loadCallback.onAdFailedToLoad(loadAdError);
        }
    }
}
