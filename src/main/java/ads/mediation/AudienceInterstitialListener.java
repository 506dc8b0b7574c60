/*
 * Handles the Audience interstitial created by loadAudienceInterstitial, reading and writing the
 * manager's fields directly. A load serves a pending interstitial request unless paused. An error
 * destroys the ad, clears the ad cache through AdCacheUtil and reloads only this interstitial
 * after 3 s. A dismissal destroys it, reloads at once and then sends onAdClosed. Unlike the inline
 * listener in loadAds, nothing here calls loadAds.
 */
package ads.mediation;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdExtendedListener;

class AudienceInterstitialListener implements InterstitialAdExtendedListener {
    final AdManager manager;
    /**
     * Drives no decision here; it is only passed back on every reload, so the whole chain keeps
     * the caller's value.
     */
    final boolean preload;

    AudienceInterstitialListener(AdManager manager, boolean preload) {
        this.manager = manager;
        this.preload = preload;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.i("InterstitialAdWrap", "onAdClicked: audience interstitial");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.i("InterstitialAdWrap", "onLoggingImpression: audience interstitial");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.i("InterstitialAdWrap", "onInterstitialDisplayed: audience interstitial");
        if (manager.listener != null) {
            manager.listener.onInterstitialAdOpened();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.i("InterstitialAdWrap", "onAdLoaded: audience interstitial");
        // A pending request is shown unless paused, and both flags are cleared either way.
        if (manager.interstitialPending) {
            if (!manager.paused) {
                manager.audienceInterstitial.show();
            }
            manager.interstitialPending = manager.rewardPending = false;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.i("InterstitialAdWrap", "onError: audience interstitial " + adError.getErrorMessage());
        // Nulling the field lets the retry build a new ad, since loadAudienceInterstitial creates
        // one only when the field is null.
        if (manager.audienceInterstitial != null) {
            manager.audienceInterstitial.destroy();
            manager.audienceInterstitial = null;
        }
        AdCacheUtil.clearCache(manager.activity.getApplicationContext());
        // Posted without a token, so retryLoadAds never replaces it. Each error queues its own
        // retry, and only a full clear of the handler removes them.
        manager.handler.postDelayed(new RetryInterstitialTask(this), 3000);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.i("InterstitialAdWrap", "onInterstitialDismissed: audience interstitial");
        if (manager.audienceInterstitial != null) {
            manager.audienceInterstitial.destroy();
            manager.audienceInterstitial = null;
        }
        // The reload starts before onAdClosed reaches the app.
        manager.loadAudienceInterstitial(preload);
        if (manager.listener != null) {
            manager.listener.onAdClosed();
        }
    }

    @Override
    public void onInterstitialActivityDestroyed() {
        Log.i("InterstitialAdWrap", "onInterstitialActivityDestroyed: audience interstitial");
    }

    @Override
    public void onRewardedAdCompleted() {
        Log.i("InterstitialAdWrap", "onRewardedAdCompleted: audience interstitial");
    }

    @Override
    public void onRewardedAdServerSucceeded() {
        Log.i("InterstitialAdWrap", "onRewardedAdServerSucceeded: audience interstitial");
    }

    @Override
    public void onRewardedAdServerFailed() {
        Log.i("InterstitialAdWrap", "onRewardedAdServerFailed: audience interstitial");
    }
}
