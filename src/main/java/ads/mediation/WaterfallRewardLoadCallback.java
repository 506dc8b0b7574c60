/*
 * Load callback for one unit id of a placement's rewarded list. On success it replaces the
 * placeholder and attaches WaterfallRewardCallback, and a pending reward request is shown through
 * showAdmobReward so the reward reaches the listener. On failure it removes the entry and preloads
 * the placement again after 5 s.
 */
package ads.mediation;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class WaterfallRewardLoadCallback extends RewardedAdLoadCallback {
    final AdManager manager;
    final String unitId;
    final String placement;

    WaterfallRewardLoadCallback(AdManager manager, String unitId,
                                String placement
    ) {
        this.manager = manager;
        this.unitId = unitId;
        this.placement = placement;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        // Overwrites the placeholder, so the ready checks and showRewardPlacement now pick this
        // unit.
        manager.rewardAds.put(unitId, rewardedAd);
        rewardedAd.setFullScreenContentCallback(
                new WaterfallRewardCallback(this));
        // A pending reward request is shown unless paused, and both flags are cleared either way.
        if (manager.rewardPending) {
            if (!manager.paused) {
                manager.showAdmobReward(rewardedAd);
            }
            manager.rewardPending = manager.interstitialPending = false;
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Removing the placeholder, rather than keeping it, lets ReloadRewardTask's preload
        // request this unit again.
        manager.rewardAds.remove(unitId);
        manager.handler.postDelayed(new ReloadRewardTask(this), 5000);
    }
}
