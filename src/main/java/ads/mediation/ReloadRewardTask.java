/*
 * Retries a placement 5 s after one of its rewarded units fails to load, requesting the removed
 * unit again.
 */
package ads.mediation;

class ReloadRewardTask implements Runnable {
    final WaterfallRewardLoadCallback owner;

    ReloadRewardTask(WaterfallRewardLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.preloadRewardPlacement(owner.placement);
    }
}
