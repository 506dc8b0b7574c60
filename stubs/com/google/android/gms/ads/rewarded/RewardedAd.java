// Stand-in for Google Mobile Ads' RewardedAd: load reports a loaded ad (or a failure for an empty unit id) on the
// main looper; show reports shown, grants the reward, then reports closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.internal.ads.dc0;

public abstract class RewardedAd extends FullScreenAd {
    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, () -> callback.onAdLoaded(new dc0(context, adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Rewards on every first show; the SDK rewards only a watched ad.
        present(() -> listener.onUserEarnedReward(new RewardItem()));
    }
}
