/*
 * Full-screen callback attached to each AdMob interstitial loaded through InterstitialLoadWrapper;
 * it reaches the manager through that owner. Dismissal empties admobInterstitial and reloads at
 * once. A show failure empties it and schedules loadAds after 5 s through retryLoadAds.
 */
package ads.mediation;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class DefaultInterstitialCallback extends FullScreenContentCallback {
    final InterstitialLoadWrapper owner;

    DefaultInterstitialCallback(InterstitialLoadWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial Ad was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial Ad dismissed fullscreen content.");
        owner.manager.admobInterstitial = null;
        // Reloads with the same optional callback the original load had, so the caller hears about
        // each replacement.
        owner.manager.loadAdmobInterstitial(owner.loadCallback);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.e("InterstitialAdWrap",
                "AdmobInterstitial Ad failed to show fullscreen content.");
        owner.manager.admobInterstitial = null;
        // Uses the shared loadAds token, so a later failure's retry replaces this one.
        owner.manager.retryLoadAds(new RetryAfterFail(this),
                5000);
    }

    @Override
    public void onAdImpression() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial Ad recorded an impression.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("InterstitialAdWrap",
                "AdmobInterstitial Ad showed fullscreen content.");
        if (owner.manager.listener != null) {
            owner.manager.listener.onInterstitialAdOpened();
        }
    }
}
