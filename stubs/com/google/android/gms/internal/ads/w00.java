// Stand-in for Google Mobile Ads' internal concrete InterstitialAd (called w00 by the callers): an interstitial
// for the unit id it is given; AdManager also builds one with "AD_STUB" as an in-flight marker.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class w00 extends InterstitialAd {
    public w00(Context context, String adUnitId) {
        super(adUnitId);
    }
}
