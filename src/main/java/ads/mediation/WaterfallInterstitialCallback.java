/*
 * Full-screen callback for one waterfall interstitial, reaching the unit id, placement and manager
 * through its load callback. When the ad is dismissed or fails to show, its entry is removed from
 * interstitialAds and the placement is preloaded again after 5 s. Only dismissal also sends
 * onAdClosed to the app.
 */
package ads.mediation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class WaterfallInterstitialCallback extends FullScreenContentCallback {
    final WaterfallInterstitialLoadCallback owner;

    WaterfallInterstitialCallback(WaterfallInterstitialLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial waterfall Ad was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial waterfall Ad dismissed fullscreen content.");
        // Removing the entry first is what lets the delayed preload request this unit again, since
        // preloadInterstitialPlacement skips units that still have an entry.
        owner.manager.interstitialAds.remove(owner.unitId);
        // Posted without a token, so pause() cancels it but retryLoadAds does not.
        owner.manager.handler.postDelayed(new ReloadAfterDismiss(this), 5000);
        if (owner.manager.listener != null) {
            owner.manager.listener.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.e(
                "InterstitialAdWrap",
                "AdmobInterstitial waterfall Ad failed to show fullscreen content.");
        owner.manager.interstitialAds.remove(owner.unitId);
        owner.manager.handler.postDelayed(new ReloadAfterFail(this), 5000);
    }

    @Override
    public void onAdImpression() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial waterfall Ad recorded an impression.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial waterfall Ad showed fullscreen content.");
        if (owner.manager.listener != null) {
            owner.manager.listener.onInterstitialAdOpened();
        }
    }
}
