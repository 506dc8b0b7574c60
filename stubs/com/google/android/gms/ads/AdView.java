// Stand-in for Google Mobile Ads' banner AdView: loadAd reports loaded (or, for an empty unit id,
// failed) on the main looper after the call returns; the view keeps the banner's height and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws if the ad size or unit id is unset; this stub ignores the size and only fails
     * an empty id.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (TextUtils.isEmpty(adUnitId)) adListener.onAdFailedToLoad(new LoadAdError(3, "No ad unit id"));
            else adListener.onAdLoaded();
        });
    }
}
