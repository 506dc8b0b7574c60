/*
 * Robolectric tests of how AdManager loads, shows and reloads ads. Each test builds a manager on a
 * set-up activity and records the listener's callbacks into events. The main looper is driven by
 * hand, so queued work runs only when a test idles it.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Callback names in arrival order. The list is shared by every manager a test builds, so tests
     * clear it between phases.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Fixed AdMob unit ids; the Audience ids are supplied by each test.
     */
    private AdManager manager(String audienceRewardId, String audienceInterstitialId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager manager = new AdManager(activity, "reward-unit", "interstitial-unit", audienceRewardId, audienceInterstitialId);
        manager.setAdListener(new AdManager.AdListener2() {
            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onRewardedAdShown() {
                events.add("rewardShown");
            }

            @Override
            public void onRewarded() {
                events.add("rewarded");
            }

            @Override
            public void onInterstitialAdOpened() {
                events.add("interstitialOpened");
            }
        });
        return manager;
    }

    /**
     * Runs the tasks queued on the main looper that are due now; delayed tasks stay queued until
     * the clock is advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsDefaultAdsLoadedAndShowsTheAdmobRewardedOneFirst() {
        AdManager manager = manager("audience-reward", "audience-interstitial");
        manager.loadAds();
        // Nothing is ready until the looper runs the queued loads.
        assertFalse(manager.isRewardReady());
        idle();
        assertTrue(manager.isRewardReady());
        assertTrue(manager.isInterstitialReady());

        // The second round passes only if the first one left a rewarded ad ready to show again.
        for (int i = 0; i < 2; i++) {
            assertTrue(manager.showDefault());
            idle();
            // The AdMob reward was shown and reloaded after it closed; the Audience ads are still waiting.
            assertEquals(Arrays.asList("rewardShown", "rewarded"), events);
            assertTrue(manager.isAudienceRewardLoaded());
            assertTrue(manager.isAudienceInterstitialLoaded());
            events.clear();
        }
    }

    @Test
    public void aPendingShowIsServedByOneAdFromTheNextLoad() {
        AdManager manager = manager("audience-reward", "audience-interstitial");
        // A show requested before any load returns false, yet the later load serves it with
        // exactly one reward sequence.
        assertFalse(manager.showDefault());
        manager.loadAds();
        idle();
        assertEquals(Arrays.asList("rewardShown", "rewarded"), events);

        // An interstitial asked for before anything loaded is the AdMob one when Audience is off.
        events.clear();
        AdManager admobOnly = manager("", "");
        admobOnly.showInterstitial();
        admobOnly.loadAds();
        idle();
        assertEquals(Arrays.asList("interstitialOpened"), events);
    }

    @Test
    public void aPendingWaterfallRewardIsServedByARewardUnitNotAnInterstitialOne() {
        AdManager manager = manager("", "");
        // The placement has an interstitial unit and a reward unit. The pending reward must come
        // from reward-b, so no interstitialOpened appears.
        manager.setInterstitialPlacements("level", Arrays.asList("unit-b"));
        manager.setRewardPlacements("level", Arrays.asList("reward-b"));
        assertFalse(manager.showRewardPlacement(manager.activity, "level"));
        manager.preloadPlacement("level");
        idle();
        assertEquals(Arrays.asList("rewardShown", "rewarded"), events);
    }

    @Test
    public void failingLoadsRetryOnceARoundWithoutMultiplying() {
        // Empty unit ids, as the app's hidden ids are: every AdMob load fails and retries through loadAds.
        AdManager manager = new AdManager(Robolectric.buildActivity(Activity.class).setup().get(), "", "", "", "");
        // Counts messages dispatched through the handler, one per retry run.
        int[] retriesRun = {0};
        // The handler is replaced before loadAds so every retry passes through this counting one.
        manager.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                retriesRun[0]++;
                super.dispatchMessage(msg);
            }
        };
        manager.loadAds();
        idle();
        // Each 5-second step must dispatch exactly one retry, so failing loads neither stop
        // retrying nor multiply across rounds.
        for (int round = 0; round < 4; round++) {
            retriesRun[0] = 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(1, retriesRun[0]);
        }
    }

    @Test
    public void anAudienceInterstitialReportsClosedWhenDismissedNotWhileOnScreen() {
        AdManager manager = manager("", "audience-interstitial");
        manager.loadAudienceInterstitial(true);
        idle();
        assertTrue(manager.showAudienceInterstitial());
        // Runs only the next queued task: the ad is opened but not yet dismissed, so closed must
        // not be reported yet.
        shadowOf(Looper.getMainLooper()).runOneTask(); // displayed, its impression logged
        assertEquals(Arrays.asList("interstitialOpened"), events);
        idle();
        assertEquals(Arrays.asList("interstitialOpened", "closed"), events);
    }

    @Test
    public void aWaterfallShowsTheFirstReadyUnitInListOrderAndReloadsItAfterDismissal() {
        AdManager manager = manager("", "");
        // The first entry is empty, so unit-b is the first unit in list order that can be ready.
        manager.setInterstitialPlacements("level", Arrays.asList("", "unit-b", "unit-c"));
        manager.setRewardPlacements("level", Arrays.asList("reward-b", "reward-c"));
        manager.preloadPlacement("level");
        // The placement is not ready until the looper runs the loads.
        assertFalse(manager.isInterstitialPlacementReady("level"));
        idle();
        assertTrue(manager.isInterstitialPlacementReady("level"));
        assertTrue(manager.isRewardPlacementReady("level"));

        assertTrue(manager.showInterstitialPlacement("level"));
        assertTrue(manager.showRewardPlacement(manager.activity, "level"));
        idle();
        assertTrue(events.containsAll(Arrays.asList("interstitialOpened", "rewardShown", "rewarded")));
        // A shown ad leaves its map until it is reloaded; unit-c was never shown and stays loaded.
        assertNull(manager.interstitialAds.get("unit-b"));
        assertEquals("unit-c", manager.interstitialAds.get("unit-c").getAdUnitId());
        assertNull(manager.rewardAds.get("reward-b"));

        // Five seconds later the shown units are loaded again under the same ids.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("unit-b", manager.interstitialAds.get("unit-b").getAdUnitId());
        assertEquals("reward-b", manager.rewardAds.get("reward-b").getAdUnitId());
    }
}
