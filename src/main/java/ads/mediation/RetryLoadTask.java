/*
 * Runs loadAds 5 s after the default AdMob interstitial fails to load.
 */
package ads.mediation;

class RetryLoadTask implements Runnable {
    final InterstitialLoadWrapper owner;

    RetryLoadTask(InterstitialLoadWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.loadAds();
    }
}
