/*
 * Runs 5 s after a waterfall interstitial fails to show and preloads its placement, requesting the
 * removed unit and any others missing.
 */
package ads.mediation;

class ReloadAfterFail implements Runnable {
    final WaterfallInterstitialCallback owner;

    ReloadAfterFail(WaterfallInterstitialCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.manager.preloadInterstitialPlacement(
                owner.owner.placement);
    }
}
