/*
 * Runs 5 s after a waterfall rewarded ad fails to show and preloads its placement, requesting the
 * removed unit and any others missing.
 */
package ads.mediation;

class ReloadRewardAfterFail implements Runnable {
    final WaterfallRewardCallback owner;

    ReloadRewardAfterFail(WaterfallRewardCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.manager.preloadRewardPlacement(
                owner.owner.placement);
    }
}
