/*
 * Load callback for one unit id of a placement's interstitial list. A success replaces the
 * placeholder with the real ad and attaches WaterfallInterstitialCallback. A failure removes the
 * entry and preloads the whole placement again after 5 s.
 */
package ads.mediation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class WaterfallInterstitialLoadCallback extends InterstitialAdLoadCallback {
    final String unitId;
    final String placement;
    final AdManager manager;

    WaterfallInterstitialLoadCallback(AdManager manager, String unitId,
                                      String placement
    ) {
        this.manager = manager;
        this.unitId = unitId;
        this.placement = placement;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.i(
                "InterstitialAdWrap",
                "onAdLoaded: admob interstitialAd");
        // Overwrites the placeholder, so the ready checks and showInterstitialPlacement now pick
        // this unit.
        manager.interstitialAds.put(unitId, interstitialAd);
        interstitialAd.setFullScreenContentCallback(
                new WaterfallInterstitialCallback(this));
        // A pending request from any interstitial show method is served by the first interstitial
        // to load, waterfall or default, and the ad shown here stays in the map.
        if (manager.interstitialPending) {
            if (!manager.paused) {
                interstitialAd.show(manager.activity);
            }
            manager.interstitialPending = manager.rewardPending = false;
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Removing the placeholder lets the delayed preload request this unit again; until then
        // the ready checks skip it.
        manager.interstitialAds.remove(unitId);
        manager.handler.postDelayed(
                new ReloadInterstitialTask(this), 5000);
    }
}
