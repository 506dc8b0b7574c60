// Stand-in for Meta Audience Network's S2SRewardedVideoAdExtendedListener: what a rewarded video reports.
package com.facebook.ads;

public interface S2SRewardedVideoAdExtendedListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onLoggingImpression(Ad ad);

    void onRewardServerFailed();

    void onRewardServerSuccess();

    void onRewardedVideoActivityDestroyed();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}
