// Stand-in for Meta Audience Network's InterstitialAdExtendedListener: what an interstitial reports.
package com.facebook.ads;

public interface InterstitialAdExtendedListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onInterstitialActivityDestroyed();

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedAdCompleted();

    void onRewardedAdServerFailed();

    void onRewardedAdServerSucceeded();
}
