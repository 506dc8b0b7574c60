// Stand-in for Tencent ads' (com.qq.e) SplashAD: fetchFullScreenAdOnly reports loaded (or no ad for an empty
// position id) on the main looper; showFullScreenAd reports presented, the impression, then dismissed. Nothing is
// drawn into the container and nothing is fetched, so preLoad has nothing to cache.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long VALID_MILLIS = 30 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean loaded;

    /**
     * fetchDelay is kept but never read; the real SDK uses it to time the fetch.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void preLoad() {
    }

    public void fetchFullScreenAdOnly() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "Invalid position id"));
                return;
            }
            loaded = true;
            listener.onADLoaded(System.currentTimeMillis() + VALID_MILLIS);
        });
    }

    public void showFullScreenAd(ViewGroup container) {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onADPresent();
            listener.onADExposure();
            handler.post(listener::onADDismissed);
        });
    }
}
