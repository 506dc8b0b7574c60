// Stand-in for Tencent ads' (com.qq.e) RewardVideoAD: loadAD reports loaded and cached (or an error for an empty
// position id) on the main looper; showAD reports shown, the reward, the end of the video, then closed. An ad is
// valid from its load until it is shown.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class RewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(4001, "Invalid position id"));
                return;
            }
            loaded = true;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    /**
     * Grants the reward at once with an empty map; the real SDK plays the video first.
     */
    public void showAD() {
        if (!isValid()) {
            return;
        }
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(Collections.<String, Object>emptyMap());
            listener.onVideoComplete();
            handler.post(listener::onADClose);
        });
    }
}
