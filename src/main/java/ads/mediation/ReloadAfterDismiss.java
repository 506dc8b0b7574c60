/*
 * Runs 5 s after a waterfall interstitial is dismissed and preloads its placement, which requests
 * only units without an entry, such as the one just removed.
 */
package ads.mediation;

class ReloadAfterDismiss implements Runnable {
    final WaterfallInterstitialCallback owner;

    ReloadAfterDismiss(WaterfallInterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.manager.preloadInterstitialPlacement(
                owner.owner.placement);
    }
}
