/*
 * Full-screen callback for one waterfall rewarded ad. Dismissal and show failure both remove the
 * unit's entry from rewardAds and preload the placement again after 5 s. The reward itself is
 * reported by showAdmobReward's listener, and showing the ad reports onRewardedAdShown. Unlike the
 * interstitial version, dismissal does not send onAdClosed.
 */
package ads.mediation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class WaterfallRewardCallback extends FullScreenContentCallback {
    final WaterfallRewardLoadCallback owner;

    WaterfallRewardCallback(WaterfallRewardLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        // Called when a click is recorded for an ad.
        Log.d("InterstitialAdWrap", "Ad waterfall was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        Log.d("InterstitialAdWrap",
                "Ad waterfall dismissed fullscreen content.");
        // Removing the entry is what lets the delayed preload request this unit again.
        owner.manager.rewardAds.remove(owner.unitId);
        owner.manager.handler.postDelayed(new ReloadRewardAfterDismiss(this), 5000);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        // Called when ad fails to show.
        Log.e("InterstitialAdWrap",
                "Ad waterfall failed to show fullscreen content. " + adError.toString());
        owner.manager.rewardAds.remove(owner.unitId);
        owner.manager.handler.postDelayed(new ReloadRewardAfterFail(this), 5000);
    }

    @Override
    public void onAdImpression() {
        Log.i("InterstitialAdWrap",
                "onAdImpression: admob rewardVideo waterfall");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.i("InterstitialAdWrap",
                "onAdShowedFullScreenContent: admob rewardVideo waterfall");
        if (owner.manager.listener != null) {
            owner.manager.listener.onRewardedAdShown();
        }
    }
}
