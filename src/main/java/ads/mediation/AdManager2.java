/*
 * Holds ad settings in static fields and starts the ad SDKs. initializeAds starts Mobile Ads,
 * applies and records the mute flag and sets IronSource consent. configureAdSettings sets the
 * Facebook integration error mode and initializes AdCacheUtil with the application context.
 * prepare records a placement id and marks the class initialized.
 */
package ads.mediation;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;

/**
 * Every field is static, so one set of values is shared by the whole process; initialized is only
 * ever set to true, by prepare.
 */
public class AdManager2 {
    public static String placementId;
    public static String rewardPlacementId;
    public static boolean muted;
    public static String sessionId;
    public static String splashPlacementId;
    public static boolean initialized;
    public static String region;

    public static void initializeAds(Context context, String appId, boolean muted) {
        // The completion listener is empty, so setAppMuted and setConsent run as soon as
        // initialize returns, without waiting for initialization to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        MobileAds.setAppMuted(muted);
        AdManager2.muted = muted;
        IronSource.setConsent(true);
    }

    public static void configureAdSettings(Context context) {
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AdCacheUtil.initialize(context.getApplicationContext());
    }

    /**
     * Only stores the placement id and sets the flag; the context is not used and no ad is
     * requested here.
     */
    public static void prepare(Context context, String placementId) {
        AdManager2.placementId = placementId;
        initialized = true;
    }

}
