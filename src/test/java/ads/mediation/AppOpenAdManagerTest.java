/*
 * Drives the app-open ad manager on Robolectric's paused main looper. Each test loads an ad and
 * idles the looper so the queued load work runs, then checks what show returns. The first test
 * covers three cases: a show is refused while an ad is on screen, a new ad loads after dismissal,
 * and an ad whose load time is five hours old is refused. The second covers an ad the manager
 * holds but can no longer show. Both tests reach private fields by reflection, so renaming
 * lastLoadTime or appOpenAd breaks them.
 */
package ads.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {
    @Test
    public void showsALoadedAdOnceAndNotWhenStale() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppOpenAdManager manager = AppOpenAdManager.initialize(RuntimeEnvironment.getApplication(), "app-open-unit");
        manager.loadAd();
        // idle runs every queued main-looper task, so the load's callbacks have run before
        // availability is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isAdAvailable());

        assertTrue(manager.show(activity));
        // runOneTask runs only the next queued task instead of draining the queue, so the ad stays
        // on screen for the next two show calls.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad is on screen
        assertFalse(manager.show(activity));
        assertFalse(manager.show(activity));
        shadowOf(Looper.getMainLooper()).idle(); // dismissed, a new ad is loaded
        assertTrue(manager.isAdAvailable());

        Field lastLoadTime = AppOpenAdManager.class.getDeclaredField("lastLoadTime");
        lastLoadTime.setAccessible(true);
        // 5 * 3600000L is five hours in milliseconds; backdating the load time by that much makes
        // the held ad stale, so show refuses it.
        lastLoadTime.setLong(manager, System.currentTimeMillis() - 5 * 3600000L);
        assertFalse(manager.show(activity));
        shadowOf(Looper.getMainLooper()).idle(); // a fresh ad replaces the stale one
        assertTrue(manager.show(activity));
    }

    @Test
    public void anAdThatFailsToShowIsReplaced() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppOpenAdManager manager = AppOpenAdManager.initialize(RuntimeEnvironment.getApplication(), "app-open-unit");
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        Field held = AppOpenAdManager.class.getDeclaredField("appOpenAd");
        held.setAccessible(true);
        AppOpenAd ad = (AppOpenAd) held.get(manager);
        // With the callback cleared, the manager hears nothing about this direct show and keeps
        // holding the spent ad.
        ad.setFullScreenContentCallback(null);
        ad.show(activity); // used up elsewhere: the manager's show of it fails
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.show(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotSame compares references, so the manager must now hold a different AppOpenAd
        // object than the spent one.
        assertNotSame(ad, held.get(manager));
        assertTrue(manager.isAdAvailable());
    }
}
