/*
 * Robolectric tests that read what the analytics wrapper writes to the log, and what the
 * connection monitor hands its listener. The first test checks that one event reaches three log
 * tags, with and without params. The second checks that the monitor reports the installer package,
 * and stays silent when none is set.
 */
package app.settings.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Returns null for a tag with no entries, so a later startsWith on it fails with a
     * NullPointerException instead of an assertion message.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void anEventReachesAllThreeServicesWithItsParamsAsText() {
        Application app = RuntimeEnvironment.getApplication();
        Analytics.initialize(app, app);
        Bundle params = new Bundle();
        params.putInt("count", 3);
        Analytics.getInstance().logEventWithParams("connect", params);

        // The first two tags are checked only for the "connect " prefix; the third must match
        // exactly, params printed in Bundle style as {count=3}.
        assertTrue(lastLog("AppEventsLogger").startsWith("connect "));
        assertTrue(lastLog("FirebaseAnalytics").startsWith("connect "));
        assertEquals("connect {count=3}", lastLog("AppCenterAnalytics"));

        Analytics.getInstance().logEvent("open");
        // Without params the message is the bare event name, with no trailing space or braces.
        assertEquals("open", lastLog("AppCenterAnalytics"));
    }

    @Test
    public void theInstallReferrerReachesTheListenerOnlyWhenTheDeviceHasOne() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        ConnectionMonitor monitor = new ConnectionMonitor();
        monitor.setListener(got::add);

        monitor.startMonitoring(app);
        // Runs the main-looper work that startMonitoring posted, so any listener call lands before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        monitor.startMonitoring(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one item: the first, installer-less call added nothing later, and the second
        // added the name once.
        assertEquals(List.of("com.android.vending"), got);
    }
}
