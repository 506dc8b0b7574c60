/*
 * Retries a placement 5 s after one of its interstitial units fails to load; that unit was
 * removed, so the preload requests it again.
 */
package ads.mediation;

class ReloadInterstitialTask implements Runnable {
    final WaterfallInterstitialLoadCallback owner;

    ReloadInterstitialTask(WaterfallInterstitialLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.preloadInterstitialPlacement(owner.placement);
    }
}
