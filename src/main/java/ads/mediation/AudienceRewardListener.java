/*
 * Handles the Audience rewarded video created by loadAudienceReward, working on the manager's
 * fields directly. Completion reports onRewarded and the impression reports onRewardedAdShown. An
 * error destroys the video, clears the ad cache and reloads only this video after 3 s. Closing
 * destroys it and reloads at once, without sending onAdClosed.
 */
package ads.mediation;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.S2SRewardedVideoAdExtendedListener;

class AudienceRewardListener implements S2SRewardedVideoAdExtendedListener {
    final AdManager manager;
    /**
     * Only passed back on reloads, so every retry keeps the caller's value.
     */
    final boolean preload;

    AudienceRewardListener(AdManager manager, boolean preload) {
        this.manager = manager;
        this.preload = preload;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.i("InterstitialAdWrap", "onAdClicked: audience rewardVideo");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.i("InterstitialAdWrap", "onLoggingImpression: audience rewardVideo");
        if (manager.listener != null) {
            manager.listener.onRewardedAdShown();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.i("InterstitialAdWrap", "onAdLoaded: audience rewardVideo");
        // A pending request is shown unless paused, and both flags are cleared either way.
        if (manager.rewardPending) {
            if (!manager.paused) {
                manager.audienceRewardVideo.show();
            }
            manager.rewardPending = manager.interstitialPending = false;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.i("InterstitialAdWrap", "onError: audience rewardVideo " + adError.getErrorMessage());
        if (manager.audienceRewardVideo != null) {
            manager.audienceRewardVideo.destroy();
            manager.audienceRewardVideo = null;
        }
        AdCacheUtil.clearCache(manager.activity.getApplicationContext());
        // Untagged, like the interstitial retry, so pause() cancels it and retryLoadAds does not.
        manager.handler.postDelayed(new RetryRewardVideoTask(this), 3000);
    }

    @Override
    public void onRewardedVideoClosed() {
        Log.i("InterstitialAdWrap", "onRewardedVideoClosed: audience rewardVideo");
        // Nulling is needed because loadAudienceReward keeps any existing video object and creates
        // a new one only for a null field.
        if (manager.audienceRewardVideo != null) {
            manager.audienceRewardVideo.destroy();
            manager.audienceRewardVideo = null;
        }
        manager.loadAudienceReward(preload);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i("InterstitialAdWrap", "onRewardedVideoCompleted: audience rewardVideo");
        if (manager.listener != null) {
            manager.listener.onRewarded();
        }
    }

    @Override
    public void onRewardedVideoActivityDestroyed() {
        Log.i("InterstitialAdWrap", "onRewardedVideoActivityDestroyed: audience rewardVideo");
    }

    @Override
    public void onRewardServerSuccess() {
        Log.i("InterstitialAdWrap", "onRewardServerSuccess: audience rewardVideo");
    }

    @Override
    public void onRewardServerFailed() {
        Log.i("InterstitialAdWrap", "onRewardServerFailed: audience rewardVideo");
    }
}
