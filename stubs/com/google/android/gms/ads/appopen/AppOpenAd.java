// Stand-in for Google Mobile Ads' AppOpenAd: load reports a loaded ad (or a failure for an empty unit id) on the
// main looper; show reports shown then closed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    protected AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        // The orientation is ignored; the SDK loads an ad for that orientation.
        load(adUnitId, () -> callback.onAdLoaded(new AppOpenAd(adUnitId) {
        }), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(null);
    }
}
