/*
 * Reloads only the Audience rewarded video after an error, keeping the failing listener's preload
 * flag.
 */
package ads.mediation;

class RetryRewardVideoTask implements Runnable {
    private final AudienceRewardListener owner;
    RetryRewardVideoTask(AudienceRewardListener owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.manager.loadAudienceReward(owner.preload);
    }
}
