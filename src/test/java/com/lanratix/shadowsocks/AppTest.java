package com.lanratix.shadowsocks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    // App puts its crash handler on the thread that ran onCreate, here the test's; it keeps the crash's own trace.
    @Test
    public void aCrashOnTheMainThreadIsStoredWithItsOwnTrace() {
        Thread thread = Thread.currentThread();
        // Called directly, not thrown, so the test thread survives; the exception is created here,
        // so its trace names this test.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, new IllegalStateException("boom"));
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("crash", 0).getString("crash_string", "");
        assertTrue(stored, stored.startsWith("java.lang.IllegalStateException: boom")
                && stored.contains("aCrashOnTheMainThreadIsStoredWithItsOwnTrace"));
    }
}
