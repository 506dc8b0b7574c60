// Stand-in for Google Mobile Ads' internal concrete RewardedAd (called dc0 by the callers): a rewarded ad for the
// unit id it is given; AdManager also builds one with "AD_STUB" as an in-flight marker.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class dc0 extends RewardedAd {
    public dc0(Context context, String adUnitId) {
        super(adUnitId);
    }
}
