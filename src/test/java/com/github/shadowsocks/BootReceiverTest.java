/*
 * Robolectric test that asks the package manager which receivers of this app resolve
 * ACTION_BOOT_COMPLETED. It checks that BootReceiver appears only between BootReceiver.a_4.c(true)
 * and BootReceiver.a_4.c(false).
 */
package com.github.shadowsocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    // The auto-connect setting's change turns the receiver on and off: only when on does BOOT_COMPLETED reach it.
    @Test
    public void bootCompletedReachesTheReceiverOnlyWhileAutoConnectIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any call, no receiver of this package resolves the boot broadcast.
        assertTrue(bootReceivers(app).isEmpty());

        BootReceiver.a_4.c(true);
        List<ResolveInfo> found = bootReceivers(app);
        assertEquals(1, found.size());
        assertEquals(BootReceiver.class.getName(), found.get(0).activityInfo.name);

        BootReceiver.a_4.c(false);
        assertTrue(bootReceivers(app).isEmpty());
    }

    private static List<ResolveInfo> bootReceivers(Application app) {
        // setPackage limits the query to this app's receivers, so other packages' boot receivers
        // never count.
        return app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0);
    }
}
