/*
 * Runs BackgroundRefreshTask synchronously through run() against a Backend started on a free port.
 * The task receives one-element arrays that it fills as out-parameters: a freshness flag, the
 * config and the call. A forced run must fetch, set the flag and save the config as Settings'
 * current profile. After the backend is stopped, an unforced run must leave the flag false, make
 * no call and still produce the cached config.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.FetchResult;
import app.settings.Settings;
import backend.Backend;
import com.github.shadowsocks.Core;
import kotlin.jvm.JvmClassMappingKt;
import okhttp3.Call;

// The background refresh against the backend stand-in (see ApiClientTest for why the client has no context).
@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTaskTest {
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
        // Clearing the property keeps later tests in the same JVM from reaching the stopped
        // backend's address.
        System.clearProperty("app.backend");
    }

    @Test
    public void aForcedRefreshFetchesAndCachesTheConfigAndAPlainOneTakesTheCache() throws Exception {
        backend = Backend.start(0);
        // The property is set before ApiClient is configured, so the client starts from this
        // backend's address.
        System.setProperty("app.backend", backend.url());
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        Settings.getInstance().reset();
        ApiClient.configure(null, 5000);

        boolean[] fresh = {false};
        FetchResult[] config = {null};
        Call[] calls = {null};
        new BackgroundRefreshTask(true, fresh, null, config, calls).run();
        assertTrue(fresh[0]);
        assertArrayEquals(new String[]{backend.url()}, config[0].getUrls());
        assertArrayEquals(config[0].getUrls(), Settings.getInstance().getCurrentProfile().getUrls());

        // With the backend stopped, the second run can only succeed by taking the cached config.
        backend.stop();
        // Both slots are cleared so the assertions below see only what the second run wrote.
        config[0] = null;
        calls[0] = null;
        new BackgroundRefreshTask(false, fresh, null, config, calls).run();
        assertFalse(fresh[0]);
        assertNull(calls[0]);
        assertArrayEquals(new String[]{backend.url()}, config[0].getUrls());
    }
}
