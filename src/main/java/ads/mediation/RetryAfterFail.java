/*
 * Runs loadAds after a default AdMob interstitial fails to show; a newer tagged retry replaces it.
 */
package ads.mediation;

class RetryAfterFail implements Runnable {
    final DefaultInterstitialCallback owner;

    RetryAfterFail(DefaultInterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.manager.loadAds();
    }
}
