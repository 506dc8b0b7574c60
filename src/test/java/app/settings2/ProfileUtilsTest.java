/*
 * Robolectric test that starting and stopping clash through ProfileUtils starts the core service,
 * flips the remote's running flag and notifies observers in order.
 */
package app.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanratix.ss.remote.Broadcasts;
import com.lanratix.ss.remote.ClashCoreService;
import com.lanratix.ss.remote.ClashRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileUtilsTest {
    @Test
    public void startingClashStartsItsServiceAndTellsTheMainProcessStoppingTellsItToo() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> told = new ArrayList<>();
        // Records only lifecycle callbacks; the two profile callbacks are left empty so told holds
        // nothing but start, stop and recreation.
        Broadcasts.Observer observer = new Broadcasts.Observer() {
            @Override public void onServiceRecreated() { told.add("recreated"); }
            @Override public void onStarted() { told.add("started"); }
            @Override public void onStopped(String reason) { told.add("stopped"); }
            @Override public void onProfileChanged() { }
            @Override public void onProfileLoaded() { }
        };
        // The remote is a shared singleton, so the observer is removed in finally, and a failed
        // assertion cannot leave it attached for later tests.
        ClashRemote.Companion.getInstance().addObserver(observer);
        try {
            ProfileUtils.startClash(app);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService takes the oldest recorded service start; it must name the core
            // service class.
            assertEquals(ClashCoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertTrue(ClashRemote.Companion.getInstance().isRunning());

            ProfileUtils.stopClash(app);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ClashRemote.Companion.getInstance().isRunning());
            // Exactly started then stopped: no recreation, and each event reported once.
            assertEquals(List.of("started", "stopped"), told);
        } finally {
            ClashRemote.Companion.getInstance().removeObserver(observer);
        }
    }
}
