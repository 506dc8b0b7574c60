// Stand-in for Tencent ads' (com.qq.e) UnifiedInterstitialAD: loadFullScreenAD reports received and cached (or no
// ad for an empty position id) on the main looper; showFullScreenAD reports opened, the impression, the reward to
// a reward listener if one is set, then closed. Valid from its load until shown or destroyed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private ADRewardListener rewardListener;
    private ServerSideVerificationOptions verificationOptions;
    private VideoOption videoOption;
    private int maxVideoDuration;
    private boolean valid;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setRewardListener(ADRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificationOptions = options;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    public void loadFullScreenAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "Invalid position id"));
                return;
            }
            valid = true;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The activity is ignored and nothing is shown here; the real SDK shows the ad full screen in
     * that activity.
     */
    public void showFullScreenAD(Activity activity) {
        if (!valid) {
            return;
        }
        valid = false;
        handler.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            if (rewardListener != null) {
                rewardListener.onReward(Collections.<String, Object>emptyMap());
            }
            handler.post(listener::onADClosed);
        });
    }

    public void destroy() {
        valid = false;
        handler.removeCallbacksAndMessages(null);
    }
}
