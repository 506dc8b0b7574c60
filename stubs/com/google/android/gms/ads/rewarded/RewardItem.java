// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded ad grants (the callers read nothing from it).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
