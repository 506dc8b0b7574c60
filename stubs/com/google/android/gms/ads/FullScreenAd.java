// Stand-in helper for the Google Mobile Ads stand-ins (InterstitialAd, RewardedAd, AppOpenAd): loads without
// network and shows nothing on screen; every result reaches the caller on the main looper after its call returns.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Runs loaded later, or reports failed for an empty unit id (no ad can fill it). */
    public interface LoadResult {
        void failed(LoadAdError error);
    }

    protected static void load(String adUnitId, Runnable loaded, LoadResult result) {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                result.failed(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                loaded.run();
            }
        });
    }

    /** Shown, then the reward if any, then closed; an ad is shown once, a second show fails. */
    protected void present(Runnable reward) {
        post(() -> {
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown"));
                }
                return;
            }
            shown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (reward != null) {
                reward.run();
            }
            post(() -> {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        });
    }
}
