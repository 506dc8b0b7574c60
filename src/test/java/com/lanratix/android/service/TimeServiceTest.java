/*
 * Checks that TimeService, started with a time two hours ahead, writes false under a DataStore key
 * when that time comes, and not before. The main looper's clock is advanced instead of waiting in
 * real time.
 */
package com.lanratix.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {
    @Test
    public void turnsTheSharedSettingOffAtTheTimeItIsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        Core.INSTANCE.init(app, JvmClassMappingKt.getKotlinClass(Activity.class));
        // The value is stored as true first, so the change to false can be seen.
        DataStore.INSTANCE.s().putBoolean("FAkNEx02GgQQflFf", true);

        Robolectric.buildService(TimeService.class, TimeService.createTimeIntent(app, System.currentTimeMillis() + 2 * 60 * 60 * 1000))
                .create().startCommand(0, 1);

        // At 119 minutes, one short of the deadline, the value must still be true; the default of
        // false means only a stored true passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertTrue(DataStore.INSTANCE.s().getBoolean("FAkNEx02GgQQflFf", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // One more minute reaches the two hours; the default of true means only a stored false
        // passes.
        assertFalse(DataStore.INSTANCE.s().getBoolean("FAkNEx02GgQQflFf", true));
    }
}
