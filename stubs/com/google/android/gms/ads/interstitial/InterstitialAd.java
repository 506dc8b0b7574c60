// Stand-in for Google Mobile Ads' InterstitialAd: load reports a loaded ad (or a failure for an empty unit id)
// on the main looper; show reports shown then closed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.internal.ads.w00;

public abstract class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(adUnitId, () -> callback.onAdLoaded(new w00(context, adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(null);
    }
}
