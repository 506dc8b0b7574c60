// Stand-in for Meta Audience Network's RewardedVideoAd: loadAd reports loaded (or an error for an empty placement
// id) on the main looper; show reports the impression, the completed video (the reward), then closed; destroy
// drops pending reports.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private S2SRewardedVideoAdExtendedListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public class RewardedVideoLoadAdConfig {
        private S2SRewardedVideoAdExtendedListener listener;

        public RewardedVideoLoadAdConfig withAdListener(S2SRewardedVideoAdExtendedListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }

    public RewardedVideoLoadAdConfig buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfig();
    }

    /**
     * Any non-empty placement id fills at once, with no request; Audience Network fetches an ad
     * over the network and can fail.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError("No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * No video plays here, unlike the real SDK, so the reward comes at once, before any watching.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            handler.post(() -> listener.onRewardedVideoClosed());
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
