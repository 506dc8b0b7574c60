/*
 * Runs 5 s after a waterfall rewarded ad is dismissed and preloads its placement, which requests
 * the removed unit again.
 */
package ads.mediation;

class ReloadRewardAfterDismiss implements Runnable {
    final WaterfallRewardCallback owner;

    ReloadRewardAfterDismiss(WaterfallRewardCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.manager.preloadRewardPlacement(
                owner.owner.placement);
    }
}
