/*
 * Reloads only the Audience interstitial after an error, passing back the preload flag of the
 * failing listener.
 */
package ads.mediation;

class RetryInterstitialTask implements Runnable {
    private final AudienceInterstitialListener owner;

    RetryInterstitialTask(AudienceInterstitialListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.loadAudienceInterstitial(owner.preload);
    }
}
