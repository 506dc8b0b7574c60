// Stand-in for Google Mobile Ads' InitializationStatus: the SDK start-up result (no adapters to report).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
