/*
 * Keeps one slot each for an AdMob rewarded ad, an AdMob interstitial, an Audience rewarded video
 * and an Audience interstitial, plus per-placement maps from AdMob unit id to loaded ad, and shows
 * whichever is ready when the app asks. loadAds fills the empty slots. Each load callback stores
 * its ad, attaches a full-screen callback that empties the slot and reloads after dismissal, and
 * shows the ad at once when a matching show request is still pending. Failures call retryLoadAds,
 * which leads back into loadAds. QQ interstitial, rewarded and splash ads load through their own
 * methods with placement ids read from AdManager2, and the IronSource methods only forward to that
 * SDK.
 */
package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdExtendedListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.internal.ads.dc0;
import com.google.android.gms.internal.ads.w00;
import com.ironsource.mediationsdk.IronSource;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.listeners.ADRewardListener;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coordinates full-screen ads from AdMob and Audience, plus per-placement waterfalls of AdMob unit
 * ids. When a show request finds nothing ready, the pending flags record it. The next load
 * callback that sees a flag shows its ad, unless paused, and clears both flags. Every delayed retry
 * is posted on one main-thread handler, so pause() can cancel them all together.
 */
public class AdManager {

    /**
     * Written by the show methods and by load callbacks in the helper classes, which access it
     * directly. A callback that finds its own kind pending shows its ad and clears both flags, so
     * only the first ad to arrive serves a request.
     */
    boolean rewardPending = false;
    boolean interstitialPending = false;
    /**
     * Set only by pause() and cleared by resume(). While true, loadAds and preloadPlacement do
     * nothing and load callbacks keep their ad without showing it, but the show methods still show
     * a ready ad.
     */
    boolean paused = false;

    /**
     * Context for every AdMob and Audience load and the host passed to AdMob show calls; the QQ
     * loads use the activity they are given instead.
     */
    Activity activity;
    /**
     * Read at each loadAdmobReward call, so a change made by setUseDefaultRewardedId applies from
     * the next load on.
     */
    private String admobRewardUnitId;
    private String admobInterstitialUnitId;
    /**
     * An empty or null Audience id makes loadAds and the Audience load methods skip that ad
     * entirely.
     */
    private String audienceRewardPlacementId;
    private String audienceInterstitialPlacementId;
    /**
     * Non-null from loadSplashAd until the first of dismiss, no-ad, present or exposure.
     */
    private SplashAD splashAd;
    /**
     * Cleared by its own listener once the loaded ad has been shown or is no longer valid.
     */
    private RewardVideoAD qqRewardVideo;
    private UnifiedInterstitialAD qqInterstitial;
    /**
     * Non-null means a loaded AdMob rewarded ad that has not yet been dismissed or failed to show;
     * loadAds loads a new one only when this is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Set by InterstitialLoadWrapper and cleared by DefaultInterstitialCallback; loadAds loads
     * only when it is null.
     */
    InterstitialAd admobInterstitial;
    /**
     * May hold an ad that is still loading, so readiness is checked with isAdLoaded and never by a
     * null test alone.
     */
    RewardedVideoAd audienceRewardVideo;
    com.facebook.ads.InterstitialAd audienceInterstitial;
    /**
     * Optional, and every use checks it for null first. Events from the QQ and splash methods go
     * to the listener passed to those methods, not to this field.
     */
    AdManager.AdListener2 listener;
    /**
     * Main-thread handler for every delayed retry and reload in this class and its helper classes.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Token that tags loadAds retries, so retryLoadAds can remove just those and leave untagged
     * waterfall and Audience reloads queued.
     */
    private final Object loadAdsRetry = new Object();

    /**
     * Every failure that retries through loadAds replaces the retry still waiting, so one loadAds
     * follows a round of failures instead of one per failure.
     */
    void retryLoadAds(Runnable retry, long delayMillis) {
        // Example: an AdMob load fails at 0 s, with a retry due at 5 s. An Audience load then
        // fails at 1 s with a 3 s delay. The first retry is removed, and a single loadAds runs at
        // 4 s.
        handler.removeCallbacksAndMessages(loadAdsRetry);
        handler.postDelayed(retry, loadAdsRetry, delayMillis);
    }

    /**
     * Keys are "interstitial_" or "reward_" plus the placement name. Each value is an ordered list
     * of AdMob unit ids, and that order decides which loaded unit the show and ready checks pick
     * first. ConcurrentHashMap rejects null values, so storing a null list throws
     * NullPointerException.
     */
    private Map<String, List<String>> placements = new ConcurrentHashMap<>();
    /**
     * Maps a unit id to its loaded interstitial. While a load is in flight, the entry holds the
     * placeholder put in by preloadInterstitialPlacement, which the checks recognise by the unit
     * id "AD_STUB". Failed or dismissed units are removed. The map is shared by all placements, so
     * a unit listed in two placements has one entry.
     */
    Map<String, InterstitialAd> interstitialAds = new ConcurrentHashMap<>();
    /**
     * Same scheme for rewarded ads, filled by preloadRewardPlacement.
     */
    Map<String, RewardedAd> rewardAds = new ConcurrentHashMap<>();
    private boolean preloadPending = false;
    /**
     * Events reported to the app; each ad source maps its own callbacks onto these. onRewarded
     * comes from AdMob's earned-reward callback, Audience's video completion and QQ's reward
     * callback. onAdClosed is sent for Audience, waterfall and QQ interstitials, QQ rewarded ads
     * and splash ads, but never when an AdMob or Audience rewarded ad or the default AdMob
     * interstitial is dismissed.
     */
    public interface AdListener2 {
        void onAdClosed();

        void onRewardedAdShown();

        void onRewarded();

        void onInterstitialAdOpened();
    }

    /**
     * Only stores the ids; nothing loads until loadAds or a preload method is called.
     */
    public AdManager(Activity activity, String admobRewardId, String admobInterstitialId, String audienceRewardId, String audienceInterstitialId) {
        this.activity = activity;
        this.admobRewardUnitId = admobRewardId;
        this.admobInterstitialUnitId = admobInterstitialId;
        this.audienceRewardPlacementId = audienceRewardId;
        this.audienceInterstitialPlacementId = audienceInterstitialId;
    }

    private void loadInterstitialDefault() {
        // Passing null means no extra callback hears about the result.
        loadAdmobInterstitial(null);
    }

    /**
     * Every load of the default interstitial goes through InterstitialLoadWrapper, which stores
     * the ad in admobInterstitial before passing it to loadCallback. A dismissal reloads with the
     * same loadCallback, so the caller keeps hearing about later loads.
     */
    final void loadAdmobInterstitial(InterstitialAdLoadCallback loadCallback) {
        String adUnitId = admobInterstitialUnitId;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialLoadWrapper(this, loadCallback));
    }

    /**
     * Starts a load on every call. loadAds guards it with a null check on rewardedAd, while the
     * dismiss callback calls it directly.
     */
    private void loadAdmobReward() {
        String adUnitId = admobRewardUnitId;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Stored first, so isRewardReady turns true and the show methods can pick this ad
                // even when no request is pending.
                rewardedAd = ad;
                // Attached before any show, so dismissal and show failure always clear this slot.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d("InterstitialAdWrap", "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("InterstitialAdWrap", "Ad dismissed fullscreen content.");
                        // Clearing before the reload keeps isRewardReady false during the load,
                        // and the reload starts at once rather than after the 5 s used for
                        // failures.
                        rewardedAd = null;
                        loadAdmobReward();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when ad fails to show.
                        Log.e("InterstitialAdWrap", "Ad failed to show fullscreen content. " + adError.toString());
                        // A failed show retries through loadAds after 5 s, which also refills any
                        // other empty slot.
                        rewardedAd = null;
                        retryLoadAds(new Runnable() {
                            @Override
                            public void run() {
                                loadAds();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAdImpression() {
                        Log.i("InterstitialAdWrap", "onAdImpression: admob rewardVideo");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i("InterstitialAdWrap", "onAdShowedFullScreenContent: admob rewardVideo");
                        if (listener != null) {
                            listener.onRewardedAdShown();
                        }
                    }
                });
                // The flags are cleared even when paused: a request made before pause() is not
                // carried over.
                if (rewardPending) {
                    if (!paused) {
                        showAdmobReward(rewardedAd);
                    }
                    // The chained assignment sets both flags to false, so a pending interstitial
                    // request is dropped too.
                    rewardPending = interstitialPending = false;
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // The retry goes through loadAds, so it does nothing if paused by then, and any
                // later failure's retry replaces it.
                rewardedAd = null;
                retryLoadAds(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, 5000);
            }
        });
    }

    /**
     * Forgets the loaded ads and placeholders of every unit in both of the placement's lists and
     * cancels any pending show request. The lists stay registered, so a later preloadPlacement
     * loads them again. A load still in flight is not cancelled, and its callback puts its ad
     * back.
     */
    public void clearPlacement(String placement) {
        List<String> interstitialPlacements = getInterstitialPlacements(placement);
        List<String> rewardPlacements = getRewardPlacements(placement);
        if (rewardPlacements != null && rewardPlacements.size() > 0) {
            for (String unitId: rewardPlacements) {
                rewardAds.remove(unitId);
            }
        }
        if (interstitialPlacements != null && interstitialPlacements.size() > 0) {
            for (String unitId: interstitialPlacements) {
                interstitialAds.remove(unitId);
            }
        }
        rewardPending = false;
        interstitialPending = false;
    }

    /**
     * Returns null when no list was registered for the placement, which every caller treats like
     * an empty list.
     */
    public List<String> getInterstitialPlacements(String placement) {
        return placements.get("interstitial_" + placement);
    }

    public List<String> getRewardPlacements(String placement) {
        return placements.get("reward_" + placement);
    }

    /**
     * Returns false both when no ad object exists and when one is still loading.
     */
    public boolean isAudienceInterstitialLoaded() {
        return audienceInterstitial == null ? false : audienceInterstitial.isAdLoaded();
    }


    public boolean isAudienceRewardLoaded() {
        return audienceRewardVideo == null ? false : audienceRewardVideo.isAdLoaded();
    }

    public boolean isQqInterstitialValid() {
        return qqInterstitial == null ? false : qqInterstitial.isValid();
    }

    public boolean isQqRewardValid() {
        return qqRewardVideo == null ? false : qqRewardVideo.isValid();
    }

    /**
     * Equivalent to admobInterstitial != null or an Audience interstitial that has finished
     * loading. An AdMob interstitial counts as ready as soon as it is non-null.
     */
    public boolean isInterstitialReady() {
        return !(admobInterstitial == null && (audienceInterstitial == null || !audienceInterstitial.isAdLoaded()));
    }

    /**
     * Example: in the list [A, B], A still holds the placeholder and B is loaded, so the loop
     * skips A and returns true at B.
     */
    public boolean isInterstitialPlacementReady(String placement) {
        List<String> placements = getInterstitialPlacements(placement);
        if (placements == null || placements.size() == 0) {
            return false;
        }
        for (String unitId : placements) {
            // 跳过占位广告
            InterstitialAd ad = interstitialAds.get(unitId);
            if (ad == null || "AD_STUB".equals(ad.getAdUnitId())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as isInterstitialPlacementReady, checked against rewardAds.
     */
    public boolean isRewardPlacementReady(String placement) {
        List<String> placements = getRewardPlacements(placement);
        if (placements == null || placements.size() == 0) {
            return false;
        }
        for (String unitId : placements) {
            RewardedAd ad = rewardAds.get(unitId);
            if (ad == null || "AD_STUB".equals(ad.getAdUnitId())) {
                continue;
            }
            return true;
        }
        return false;
    }

    public boolean isPlacementEnabled(String placement) {
            return false;
    }

    public boolean isInterstitialEnabled() {
        return isPlacementEnabled("Interstitial_Android");
    }

    public boolean isRewardEnabled() {
        return isPlacementEnabled("Rewarded_Android");
    }

    /**
     * True when an AdMob rewarded ad is held or an Audience rewarded video has finished loading.
     */
    public boolean isRewardReady() {
        return !(rewardedAd == null && (audienceRewardVideo == null || !audienceRewardVideo.isAdLoaded()));
    }

    /**
     * Refills every empty slot. AdMob slots load only when null. An Audience ad that exists but
     * has not loaded is destroyed and recreated, so calling this during an Audience load restarts
     * that load.
     */
    public void loadAds() {
        // pause() removes retries posted before it. This return covers calls that arrive
        // afterwards, including the reloads started by dismiss callbacks.
        if (paused) {
            return;
        }
        if (rewardedAd == null) {
            loadAdmobReward();
        }
        if (admobInterstitial == null) {
            loadInterstitialDefault();
        }
        // An unloaded Audience video, whether it failed or is still loading, is destroyed so the
        // next step creates a fresh one.
        if (audienceRewardVideo != null && !audienceRewardVideo.isAdLoaded()) {
            audienceRewardVideo.destroy();
            audienceRewardVideo = null;
        }
        if (audienceRewardVideo == null && !TextUtils.isEmpty(audienceRewardPlacementId)) {
            audienceRewardVideo = new RewardedVideoAd(activity, audienceRewardPlacementId);
            // Inline listener used only on this path. On error it retries all of loadAds, unlike
            // AudienceRewardListener, which loadAudienceReward uses.
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = audienceRewardVideo.buildLoadAdConfig()
                    .withAdListener(new S2SRewardedVideoAdExtendedListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.i("InterstitialAdWrap", "onAdClicked: audience rewardVideo");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.i("InterstitialAdWrap", "onAdLoaded: audience rewardVideo");
                            if (rewardPending) {
                                if (!paused) {
                                    audienceRewardVideo.show();
                                }
                                rewardPending = interstitialPending = false;
                            }
                        }

                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError adError) {
                            Log.i("InterstitialAdWrap", "onError: audience rewardVideo " + adError.getErrorMessage());
                            // The failed ad is not destroyed here; the loadAds retry finds it
                            // unloaded and replaces it. The 3 s delay shares the loadAds token, so
                            // it replaces any AdMob retry still waiting.
                            retryLoadAds(new Runnable() {
                                @Override
                                public void run() {
                                    loadAds();
                                }
                            }, 3000);
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.i("InterstitialAdWrap", "onLoggingImpression: audience rewardVideo");
                            if (listener != null) {
                                listener.onRewardedAdShown();
                            }
                        }

                        @Override
                        public void onRewardServerFailed() {
                            Log.i("InterstitialAdWrap", "onRewardServerFailed: audience rewardVideo");
                        }

                        @Override
                        public void onRewardServerSuccess() {
                            Log.i("InterstitialAdWrap", "onRewardServerSuccess: audience rewardVideo");
                        }

                        @Override
                        public void onRewardedVideoActivityDestroyed() {
                            Log.i("InterstitialAdWrap", "onRewardedVideoActivityDestroyed: audience rewardVideo");
                        }

                        @Override
                        public void onRewardedVideoClosed() {
                            Log.i("InterstitialAdWrap", "onRewardedVideoClosed: audience rewardVideo");
                            // Nulling the field makes the loadAds call below create a fresh video
                            // instead of keeping the one just shown.
                            audienceRewardVideo.destroy();
                            audienceRewardVideo = null;
                            loadAds();
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            Log.i("InterstitialAdWrap", "onRewardedVideoCompleted: audience rewardVideo");
                            if (listener != null) {
                                // For Audience rewarded videos, completion is what counts as
                                // earning the reward.
                                listener.onRewarded();
                            }
                        }

                    })
                    .build();
            audienceRewardVideo.loadAd(loadAdConfig);
        }
        if (audienceInterstitial != null && !audienceInterstitial.isAdLoaded()) {
            audienceInterstitial.destroy();
            audienceInterstitial = null;
        }
        // Same build, listen and load pattern as the rewarded video above, with an
        // interstitial-only pending check.
        if (audienceInterstitial == null && !TextUtils.isEmpty(audienceInterstitialPlacementId)) {
            audienceInterstitial = new com.facebook.ads.InterstitialAd(activity, audienceInterstitialPlacementId);
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = audienceInterstitial.buildLoadAdConfig()
                    .withAdListener(new InterstitialAdExtendedListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.i("InterstitialAdWrap", "onAdClicked: audience interstitial");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.i("InterstitialAdWrap", "onAdLoaded: audience interstitial");
                            if (interstitialPending) {
                                if (!paused) {
                                    audienceInterstitial.show();
                                }
                                interstitialPending = rewardPending = false;
                            }
                        }

                        @Override
                        public void onError(Ad ad, com.facebook.ads.AdError adError) {
                            Log.i("InterstitialAdWrap", "onError: audience interstitial " + adError.getErrorMessage());
                            retryLoadAds(new Runnable() {
                                @Override
                                public void run() {
                                    loadAds();
                                }
                            }, 3000);
                        }

                        @Override
                        public void onInterstitialActivityDestroyed() {
                            Log.i("InterstitialAdWrap", "onInterstitialActivityDestroyed: audience interstitial");
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            Log.i("InterstitialAdWrap", "onInterstitialDismissed: audience interstitial");
                            audienceInterstitial.destroy();
                            audienceInterstitial = null;
                            // The reload starts before onAdClosed is sent, so the app's handler
                            // runs with a new load already in flight.
                            loadAds();
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            Log.i("InterstitialAdWrap", "onInterstitialDisplayed: audience interstitial");
                            if (listener != null) {
                                listener.onInterstitialAdOpened();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.i("InterstitialAdWrap", "onLoggingImpression: audience interstitial");
                        }

                        @Override
                        public void onRewardedAdCompleted() {
                            Log.i("InterstitialAdWrap", "onRewardedAdCompleted: audience interstitial");
                        }

                        @Override
                        public void onRewardedAdServerFailed() {
                            Log.i("InterstitialAdWrap", "onRewardedAdServerFailed: audience interstitial");
                        }

                        @Override
                        public void onRewardedAdServerSucceeded() {
                            Log.i("InterstitialAdWrap", "onRewardedAdServerSucceeded: audience interstitial");
                        }
                    })
                    .build();
            audienceInterstitial.loadAd(loadAdConfig);
        }
    }

    /**
     * Audience-only load that keeps a loaded interstitial and otherwise starts a new one with
     * AudienceInterstitialListener, whose failures retry only this ad rather than all of loadAds.
     */
    public void loadAudienceInterstitial(boolean preload) {
        // 加载插屏广告
        if (audienceInterstitial != null && !audienceInterstitial.isAdLoaded()) {
            audienceInterstitial.destroy();
            audienceInterstitial = null;
        }
        // After the destroy step the field is either null or loaded, so this returns exactly when
        // a loaded ad is kept.
        if (isAudienceInterstitialLoaded()) {
            return;
        }
        if (audienceInterstitial == null && !TextUtils.isEmpty(audienceInterstitialPlacementId)) {
            audienceInterstitial = new com.facebook.ads.InterstitialAd(activity, audienceInterstitialPlacementId);
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = audienceInterstitial.buildLoadAdConfig()
                    .withAdListener(new AudienceInterstitialListener(this, preload))
                    .build();
            audienceInterstitial.loadAd(loadAdConfig);
        }
    }

    /**
     * Same as loadAudienceInterstitial for the rewarded video. A loaded video survives because the
     * create step runs only when the field is null.
     */
    public void loadAudienceReward(boolean preload) {
        if (audienceRewardVideo != null && !audienceRewardVideo.isAdLoaded()) {
            audienceRewardVideo.destroy();
            audienceRewardVideo = null;
        }
        if (audienceRewardVideo == null && !TextUtils.isEmpty(audienceRewardPlacementId)) {
            audienceRewardVideo = new RewardedVideoAd(activity, audienceRewardPlacementId);
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = audienceRewardVideo.buildLoadAdConfig()
                    .withAdListener(new AudienceRewardListener(this, preload))
                    .build();
            audienceRewardVideo.loadAd(loadAdConfig);
        }

    }
    /**
     * Returns false without loading when AdManager2.placementId is empty. Otherwise it destroys
     * any earlier QQ interstitial and starts a full-screen load. The listener argument, not the
     * listener field, receives the open and close events.
     */
    public boolean loadQqInterstitial(final Activity activity, final AdListener2 listener, String userId) {
        String placementId = AdManager2.placementId;
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        // Destroyed before replacement, so only the newest QQ interstitial stays alive.
        if (qqInterstitial != null ) {
            qqInterstitial.destroy();
        }
        qqInterstitial = new UnifiedInterstitialAD(activity, placementId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                qqInterstitial.setRewardListener(new ADRewardListener() {
                    @Override
                    public void onReward(Map<String, Object> map) {
                    }
                });
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
            }

            @Override
            public void onADOpened() {
                if (listener != null) {
                    listener.onInterstitialAdOpened();
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                // Closing destroys the ad, so showing another one needs a new loadQqInterstitial
                // call.
                qqInterstitial.destroy();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onRenderFail() {
            }
        });
        // Sent with the ad for server-side verification: fixed custom data "interstitial" and the
        // caller's userId as the user id.
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                .setCustomData("interstitial")
                .setUserId(userId)
                .build();
        qqInterstitial.setServerSideVerificationOptions(options);
        // Both muting settings follow AdManager2.muted.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(AdManager2.muted) // 设置视频是否静音播放
                .setAutoPlayPolicy(1) // 设置视频自动播放策略
                .setDetailPageMuted(AdManager2.muted) // 设置落地页是否开启静音
                .build();
        qqInterstitial.setVideoOption(videoOption);
        qqInterstitial.setMaxVideoDuration(60);
        // Only loads; showQqInterstitial shows the ad once isValid reports true.
        qqInterstitial.loadFullScreenAD();
        return true; //广告开始加载
    }

    /**
     * Returns false without loading when AdManager2.rewardPlacementId is empty. The last constructor argument
     * is the inverse of AdManager2.muted.
     */
    public boolean loadQqReward(final Activity activity, final AdListener2 listener) {
        String rewardPlacementId = AdManager2.rewardPlacementId;
        if (TextUtils.isEmpty(rewardPlacementId)) {
            return false;
        }
        // The listener argument, not the listener field, receives the reward and close events.
        qqRewardVideo = new RewardVideoAD(activity, rewardPlacementId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // When a load reports an ad that was already shown or is invalid, the reference is
                // dropped, so showQqReward returns false instead of showing it; the same check
                // runs again once the video is cached.
                if (qqRewardVideo != null && (qqRewardVideo.hasShown() || !qqRewardVideo.isValid())) {
                    qqRewardVideo = null;
                }
            }

            @Override
            public void onVideoCached() {
                if (qqRewardVideo != null && (qqRewardVideo.hasShown() || !qqRewardVideo.isValid())) {
                    qqRewardVideo = null;
                }
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) { // 获得激励后的回调
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onError(com.qq.e.comm.util.AdError adError) {
            }
        }, !AdManager2.muted);
        qqRewardVideo.loadAD();
        return true;
    }

    /**
     * Returns false when AdManager2.splashPlacementId is empty. The ad is shown full-screen in container
     * as soon as it loads.
     */
    public boolean loadSplashAd(Context context, final ViewGroup container, final AdListener2 listener) {
        String splashPlacementId = AdManager2.splashPlacementId;
        if (TextUtils.isEmpty(splashPlacementId)) {
            return false;
        }
        splashAd = new SplashAD(context, splashPlacementId, new SplashADListener(){
            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
                // The reference is cleared on dismiss, no-ad, presentation and exposure, so an
                // onADLoaded that arrives after any of them shows nothing.
                splashAd = null;
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                splashAd = null;
            }

            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onInterstitialAdOpened();
                }
                splashAd = null;
            }

            @Override
            public void onADClicked() {
            }

            // 倒计时回调，返回广告还将被展示的剩余时间。
            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
                splashAd = null;
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // The null check skips showing when the reference was already cleared.
                if (splashAd != null) {
                    splashAd.showFullScreenAd(container);
                }
            }
        }, 5000);
        splashAd.preLoad();
        // Fetches without showing; the full-screen show happens in onADLoaded.
        splashAd.fetchFullScreenAdOnly();
        return true;
    }

    /**
     * Starts one load for each unit in the placement's interstitial list that has no map entry,
     * skipping units already loaded or still loading. Placeholders go in before each load, so a
     * second call while loads are in flight requests nothing twice.
     */
    public void preloadInterstitialPlacement(String placement) {
        List<String> interstitialPlacements = getInterstitialPlacements(placement);
        if (interstitialPlacements != null && interstitialPlacements.size() > 0) {
            for (String unitId : interstitialPlacements) {
                // 如果广告加载过则跳过
                InterstitialAd ad = interstitialAds.get(unitId);
                if (ad == null) {
                    // 先放入占位广告，避免重复加载
                    interstitialAds.put(unitId, new w00(activity, "AD_STUB"));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // Each callback carries its unit id and placement, so it can replace this
                    // unit's placeholder or, on failure, remove it and run this method again for
                    // the placement.
                    InterstitialAd.load(activity, unitId, adRequest, new WaterfallInterstitialLoadCallback(this, unitId, placement));
                }
            }
        }
    }

    /**
     * Same as preloadInterstitialPlacement, for the reward list and rewardAds.
     */
    public void preloadRewardPlacement(String placement) {
        List<String> rewardPlacements = getRewardPlacements(placement);
        if (rewardPlacements != null && rewardPlacements.size() > 0) {
            for (String unitId : rewardPlacements) {
                // 如果广告加载过则跳过
                RewardedAd ad = rewardAds.get(unitId);
                if (ad == null) {
                    // The placeholder goes in first, as for interstitials, so the ready checks
                    // skip this unit until it loads.
                    rewardAds.put(unitId, new dc0(activity, "AD_STUB"));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedAd.load(activity, unitId, adRequest, new WaterfallRewardLoadCallback(this, unitId, placement));
                }
            }
        }
    }

    public void refreshPlacement(String placement) {
        if (paused) {
            return;
        }
    }

    public void preloadDefaultPlacements() {
        preloadPending = true;
        refreshPlacement("Interstitial_Android");
        refreshPlacement("Rewarded_Android");
    }

    /**
     * Loads both lists of one placement; ignored while paused.
     */
    public void preloadPlacement(String placement) {
        if (paused) {
            return;
        }
        preloadInterstitialPlacement(placement);
        preloadRewardPlacement(placement);
    }

    public void destroyQqInterstitial() {
        // Clears every callback on the shared handler, not only QQ work, so pending loadAds
        // retries and waterfall reloads are dropped as well.
        handler.removeCallbacksAndMessages(null);
        if (qqInterstitial != null) {
            qqInterstitial.destroy();
        }
    }

    public void pause() {
        paused = true;
        // A null token removes every callback, tagged loadAds retries and untagged waterfall and
        // Audience reloads alike.
        handler.removeCallbacksAndMessages(null);
        IronSource.onPause(activity);
    }

    public void resume() {
        paused = false;
        // Refills the default slots first. The loop below then starts again the waterfall loads
        // whose delayed reloads pause() cancelled.
        loadAds();
        Set<String> keys = placements.keySet();
        for (String placementKey : keys) {
            String placement;
            if (placementKey.startsWith("interstitial_")) {
                // indexOf is 0 here because the key starts with the prefix, so this drops the
                // first 13 characters: "interstitial_home" becomes "home".
                placement = placementKey.substring(placementKey.indexOf("interstitial_") + "interstitial_".length());
                // The skip tests the whole map, not this placement. Example: with the keys
                // interstitial_home and reward_home, interstitialAds holding one entry and
                // rewardAds none, the first key calls preloadPlacement("home"), which preloads
                // home's reward list too, and the second key is skipped.
                if (interstitialAds.size() == 0) {
                    continue;
                }
            } else if (placementKey.startsWith("reward_")) {
                // Same for the 7-character "reward_" prefix.
                placement = placementKey.substring(placementKey.indexOf("reward_") + "reward_".length());
                if (rewardAds.size() == 0) {
                    continue;
                }
            } else {
                continue;
            }
            // When a placement has both keys it is preloaded twice, but the second call finds that
            // every unit already has an entry and requests nothing.
            preloadPlacement(placement);
        }
        // 重新加载默认缓存
        if (preloadPending) {
            preloadDefaultPlacements();
        }
        IronSource.onResume(activity);
    }

    /**
     * Stores the given list itself under the prefixed key and replaces any earlier list. Ads
     * already loaded for units dropped from the list stay in interstitialAds.
     */
    public void setInterstitialPlacements(String placement, List<String> placements) {
        this.placements.put("interstitial_" + placement, placements);
    }

    public void setRewardPlacements(String placement, List<String> placements) {
        this.placements.put("reward_" + placement, placements);
    }

    /**
     * Only used when a new Audience object is created; an existing one keeps the id it was made
     * with.
     */
    public void setAudiencePlacementIds(String interstitialId, String rewardId) {
        this.audienceRewardPlacementId = rewardId;
        this.audienceInterstitialPlacementId = interstitialId;
    }

    public void setAdListener(AdListener2 adListener2) {
        this.listener = adListener2;
    }

    public boolean showDefault() {
        return showAdByPlatform("admob");
    }

    /**
     * Sets both pending flags, then shows the first ready ad. For "admob" the order is AdMob
     * reward, AdMob interstitial, Audience reward, Audience interstitial; for "facebook" the two
     * Audience ads come first, then the two AdMob ones. Any other platform, null included, falls
     * back to "admob". If nothing is ready it returns false with both flags still set, so the next
     * load of either kind shows itself.
     */
    public boolean showAdByPlatform(String platform) {
        rewardPending = true;
        interstitialPending = true;
        if ("admob".equalsIgnoreCase(platform)) {
            if (rewardedAd != null) {
                showAdmobReward(rewardedAd);
            } else if (admobInterstitial != null) {
                admobInterstitial.show(activity);
            } else if (audienceRewardVideo != null && audienceRewardVideo.isAdLoaded()) {
                audienceRewardVideo.show();
            } else if (audienceInterstitial != null && audienceInterstitial.isAdLoaded()) {
                audienceInterstitial.show();
            } else {
                return false;
            }
        } else if ("facebook".equalsIgnoreCase(platform)) {
            if (audienceRewardVideo != null && audienceRewardVideo.isAdLoaded()) {
                audienceRewardVideo.show();
            } else if (audienceInterstitial != null && audienceInterstitial.isAdLoaded()) {
                audienceInterstitial.show();
            } else if (rewardedAd != null) {
                showAdmobReward(rewardedAd);
            } else if (admobInterstitial != null) {
                admobInterstitial.show(activity);
            } else {
                return false;
            }
        }else {
            return showDefault();
        }
        // Reached only after something was shown.
        rewardPending = false;
        interstitialPending = false;
        return true;
    }

    /**
     * Shows the given ad, whether it is the default slot or a waterfall entry, and maps AdMob's
     * earned-reward callback to listener.onRewarded. Returns false only for null. Other
     * full-screen events go to the callback attached when the ad loaded.
     */
    public boolean showAdmobReward(RewardedAd rewardedAd) {
        if (rewardedAd == null) {
            return false;
        }
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.i("InterstitialAdWrap", "onUserEarnedReward: admob rewardVideo");
                // Handle the reward.
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        });
        return true;
    }

    public boolean showAudienceInterstitial() {
        // Returns what the Audience show call returns, or false when nothing is loaded.
        return audienceInterstitial != null && audienceInterstitial.isAdLoaded() ? audienceInterstitial.show() : false;
    }

    public boolean showAudienceReward() {
        return audienceRewardVideo != null && audienceRewardVideo.isAdLoaded() ? audienceRewardVideo.show() : false;
    }

    public boolean showQqInterstitial() {
        if (!isQqInterstitialValid()) {
            return false;
        }
        qqInterstitial.showFullScreenAD(this.activity);
        return true;
    }
    public boolean showQqReward() {
        if (!isQqRewardValid()) {
            return false;
        }
        qqRewardVideo.showAD();
        return true;
    }

    public void showInterstitial() {
        showInterstitialByPlatform("admob");
    }

    /**
     * Interstitial only: cancels any pending reward request, marks an interstitial one, and tries
     * AdMob then Audience, or the reverse for "facebook". When nothing is ready it returns with
     * interstitialPending set, so the next interstitial to load, whether default, Audience or
     * waterfall, shows itself.
     */
    public void showInterstitialByPlatform(String platform) {
        if ("admob".equalsIgnoreCase(platform)) {
            rewardPending = false;
            interstitialPending = true;
            if (admobInterstitial != null) {
                admobInterstitial.show(activity);
            } else if (audienceInterstitial != null && audienceInterstitial.isAdLoaded()) {
                audienceInterstitial.show();
            } else {
                return;
            }
        }else if ("facebook".equalsIgnoreCase(platform)) {
            rewardPending = false;
            interstitialPending = true;
            if (audienceInterstitial != null && audienceInterstitial.isAdLoaded()) {
                audienceInterstitial.show();
            } else if (admobInterstitial != null) {
                admobInterstitial.show(activity);
            } else {
                return;
            }
        } else {
            // Unknown platforms, null included, use the "admob" order.
            showInterstitial();
            return;
        }
        interstitialPending = false;
    }

    /**
     * Shows the first unit in list order that holds a real ad, skipping units that are missing or
     * still loading. Example: with the list [A, B, C], A loading and B loaded, it shows B and
     * returns true. When nothing is ready, interstitialPending stays set and the next interstitial
     * load of any kind serves it.
     */
    public boolean showInterstitialPlacement(final String placement) {
        List<String> interstitialPlacements = getInterstitialPlacements(placement);
        interstitialPending = true;
        rewardPending = false;
        if (interstitialPlacements != null && interstitialPlacements.size() > 0) {
            for (String unitId : interstitialPlacements) {
                // 跳过占位广告
                InterstitialAd ad = interstitialAds.get(unitId);
                if (ad == null || "AD_STUB".equals(ad.getAdUnitId())) {
                    continue;
                }
                // The ad stays in interstitialAds until its dismiss or show-failure callback
                // removes it.
                ad.show(activity);
                interstitialPending = false;
                rewardPending = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Reward counterpart of showInterstitialPlacement. It shows through showAdmobReward, so the
     * earned reward reaches the listener.
     */
    public boolean showRewardPlacement(Activity activity, String placement) {
        List<String> rewardPlacements = getRewardPlacements(placement);
        interstitialPending = false;
        rewardPending = true;
        if (rewardPlacements != null && rewardPlacements.size() > 0) {
            for (String unitId : rewardPlacements) {
                RewardedAd ad = rewardAds.get(unitId);
                // 跳过占位广告
                if (ad == null || "AD_STUB".equals(ad.getAdUnitId())) {
                    continue;
                }
                showAdmobReward(ad);
                interstitialPending = false;
                rewardPending = false;
                return true;
            }
        }
        return false;
    }

    public void onPlacementRequested(Activity activity, final String placement) {}

    public void onInterstitialRequested(Activity act) { onPlacementRequested(act, "Interstitial_Android"); }

    public void onRewardRequested(Activity act) { onPlacementRequested(act, "Rewarded_Android"); }

    /**
     * Reward only: tries the AdMob rewarded ad, then a loaded Audience video. When neither is
     * ready, rewardPending stays set for the next rewarded load.
     */
    public void showRewardFallback() {
        rewardPending = true;
        interstitialPending = false;
        if (rewardedAd != null) {
            showAdmobReward(rewardedAd);
        } else if (audienceRewardVideo != null && audienceRewardVideo.isAdLoaded()) {
            audienceRewardVideo.show();
        } else {
            return;
        }
        rewardPending = false;
    }

    /**
     * Releases the Audience ads, drops the AdMob references and clears both flags, so no later
     * load shows itself until a new show request. Waterfall maps, QQ ads and handler callbacks are
     * left untouched.
     */
    public void destroy() {
        if (audienceRewardVideo != null) {
            audienceRewardVideo.destroy();
        }
        audienceRewardVideo = null;
        if (audienceInterstitial != null) {
            audienceInterstitial.destroy();
        }
        audienceInterstitial = null;
        rewardedAd = null;
        admobInterstitial = null;
        rewardPending = false;
        interstitialPending = false;
    }

    /**
     * Filled by setAdMobIds and read by the two setUseDefault methods.
     */
    private String remoteAppOpenId;
    private String remoteRewardedId;

    /** Preloads the Audience ads that loadAds does not ask for. */
    public void loadExtraAds() {
        loadAudienceInterstitial(true);
        loadAudienceReward(true);
    }

    /**
     * Queries IronSource directly; nothing in this class loads IronSource ads.
     */
    public boolean isMediationRewardedLoaded() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void showMediationRewarded(Activity activity) {
        IronSource.showRewardedVideo();
    }

    public boolean isMediationInterstitialLoaded() {
        return IronSource.isInterstitialReady();
    }

    public void showMediationInterstitial(Activity activity) {
        IronSource.showInterstitial();
    }

    /** The AdMob app-open and rewarded unit ids from the remote config, used once the defaults are turned off. */
    public void setAdMobIds(String appOpenId, String rewardedId) {
        remoteAppOpenId = appOpenId;
        remoteRewardedId = rewardedId;
    }

    /**
     * Passing false calls AppOpenAdManager.initialize with the application and remoteAppOpenId, so
     * setAdMobIds must come first or the id is null. Passing true does nothing.
     */
    public void setUseDefaultAppOpenId(boolean useDefault) {
        if (!useDefault) AppOpenAdManager.initialize(activity.getApplication(), remoteAppOpenId);
    }

    /**
     * Passing false switches future rewarded loads to remoteRewardedId and leaves an ad already
     * loaded in place. Passing true keeps whatever id is current rather than restoring the
     * constructor's.
     */
    public void setUseDefaultRewardedId(boolean useDefault) {
        if (!useDefault) admobRewardUnitId = remoteRewardedId;
    }
}
