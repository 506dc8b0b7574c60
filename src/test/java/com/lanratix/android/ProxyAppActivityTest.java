/*
 * Installs three packages into Robolectric's package manager and opens ProxyAppActivity. It checks
 * that only packages requesting INTERNET are listed, and that clicking a row twice sets and then
 * clears the values read through DataStore.INSTANCE.f() and r().
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.preference.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class ProxyAppActivityTest {
    /**
     * The label is set to the package name, and requestedPermissions decides whether the package
     * is listed.
     */
    private static void install(Application app, String name, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsTheAppsThatUseTheNetworkAndStoresTheCheckedOnesAsTheEnginesAppList() {
        Application app = RuntimeEnvironment.getApplication();
        // Core is initialised with the application before the activity is built.
        Core.INSTANCE.init(app, JvmClassMappingKt.getKotlinClass(Activity.class));
        install(app, "org.example.browser", Manifest.permission.INTERNET);
        install(app, "org.example.mail", Manifest.permission.INTERNET);
        install(app, "org.example.offline", Manifest.permission.CAMERA);

        // The list is the first child of the activity's content frame.
        ListView list = (ListView) ((android.view.ViewGroup) Robolectric.setupActivity(ProxyAppActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        // Two rows, because the CAMERA-only package is left out.
        assertEquals(2, list.getCount());
        assertEquals("org.example.browser", list.getItemAtPosition(0));

        // Position 1 is the mail package: the first click makes f() return exactly its name and
        // r() return true.
        list.performItemClick(null, 1, 1);
        assertEquals("org.example.mail", DataStore.INSTANCE.f());
        assertTrue(DataStore.INSTANCE.r());

        // A second click on the same row empties f() and makes r() false again.
        list.performItemClick(null, 1, 1);
        assertEquals("", DataStore.INSTANCE.f());
        assertFalse(DataStore.INSTANCE.r());
    }
}
