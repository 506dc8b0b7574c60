/*
 * Tests Settings' save and read methods on a store that setUp resets before each test. The values
 * covered are the remote config, the ordered server-group map, the route lists and the server
 * lists. Because every value shares one row, several tests assert its effect: a later write of
 * night mode erases the saved config, and a saved custom route list comes back as something else.
 * Each setter reports success with a boolean that the tests check, including the refusals of null
 * or empty input.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.github.shadowsocks.Core;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.config.FetchResult;
import app.config.ServerEntry;
import app.settings.model.NetworkInfo;
import kotlin.jvm.JvmClassMappingKt;

// The hidden keys all decode to "", so every value Settings stores shares one row: each write replaces the last.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Gson gson = new Gson();
    private Settings settings;

    @Before
    public void setUp() {
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        settings = Settings.getInstance();
        settings.reset();
    }

    @Test
    public void remoteConfigIsSavedAndReadBackUntilAnotherValueTakesItsRow() {
        FetchResult config = gson.fromJson("{\"urls\":[\"http://127.0.0.1:8080/\",\"http://127.0.0.1:8081/\"],"
                + "\"moonlightUrls\":[\"http://127.0.0.1:9090/\"]}", FetchResult.class);
        // saveCurrentProfile returns true for a stored config; below, a null config is refused
        // with false.
        assertTrue(settings.saveCurrentProfile(config));

        assertArrayEquals(config.getUrls(), settings.getCurrentProfile().getUrls());
        assertArrayEquals(new String[]{"http://127.0.0.1:8080/"}, settings.getRoutes());
        assertFalse(settings.saveCurrentProfile(null));

        settings.setNightModeEnabled(true);
        // After the night-mode write the config reads as null while night mode reads true: the
        // later value replaced the earlier one.
        assertNull(settings.getCurrentProfile());
        assertTrue(settings.isNightModeEnabled());
    }

    @Test
    public void serverGroupMapIsSavedAndReadBackInOrder() {
        LinkedHashMap<String, List<ServerEntry>> groups = new LinkedHashMap<>();
        // "b" is inserted before "a", so any store that sorted the keys would fail the order
        // check.
        groups.put("b", Collections.singletonList(entry(2, "two")));
        groups.put("a", Arrays.asList(entry(1, "one"), entry(3, "three")));
        assertTrue(settings.saveProfiles(groups));

        LinkedHashMap<String, List<ServerEntry>> back = settings.getProfiles();
        // The LinkedHashMap's keySet keeps insertion order, so the stored map must read back as b
        // then a.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(back.keySet().toArray()));
        assertEquals(3, back.get("a").get(1).getProfile().getId());
        assertEquals("three", back.get("a").get(1).getProfile().getName());
    }

    @Test
    public void routeListsFallBackWhenTheSavedListTakesTheConfigsRow() {
        // Null and empty arrays are refused with false for both route setters.
        assertFalse(settings.setRoutes(null));
        assertFalse(settings.setRoutes(new String[0]));
        assertFalse(settings.setCustomRoutes(null));

        assertTrue(settings.setCustomRoutes(new String[]{"http://127.0.0.1:8080/"}));
        // The flag that marks a saved list shares the row too, so the list is never read as one.
        assertEquals(0, settings.getRoutes().length);
        String[] custom = settings.getCustomRoutes();
        // The custom list reads back with 20001 entries, the first of them empty, instead of the
        // single route that was saved.
        assertEquals(20001, custom.length);
        assertEquals("", custom[0]);
    }

    @Test
    public void serverListsAreSavedReplacedByDomainAndCleared() {
        assertNull(settings.getServers());
        // The two nodes differ only in domain, so both are kept.
        assertTrue(settings.setServers(Arrays.asList(node("127.0.0.1", "x"), node("localhost", "x"))));
        assertEquals(2, settings.getServers().size());
        assertEquals(2, settings.getCustomServers().size());

        // saveServer with an existing domain replaces that entry: the count stays at 2 and the
        // first region becomes "y".
        assertTrue(settings.saveServer(node("127.0.0.1", "y")));
        List<NetworkInfo> servers = settings.getServers();
        assertEquals(2, servers.size());
        assertEquals("y", servers.get(0).getRegion());
        // addServer appends even for a domain already present, so the count goes from 2 to 3.
        assertTrue(settings.addServer(node("127.0.0.1", "z")));
        assertEquals(3, settings.getServers().size());

        // Setting null is accepted, and afterwards both getters return null.
        assertTrue(settings.setCustomServers(null));
        assertNull(settings.getCustomServers());
        assertNull(settings.getServers());
    }

    private ServerEntry entry(long id, String name) {
        // The name goes into the JSON unescaped, so names passed here must not contain quotes.
        return gson.fromJson("{\"profile\":{\"id\":" + id + ",\"name\":\"" + name + "\"}}", ServerEntry.class);
    }

    private static NetworkInfo node(String domain, String region) {
        // Only the domain and region are set; saveServer above matches entries by domain.
        NetworkInfo node = new NetworkInfo();
        node.setDomain(domain);
        node.setRegion(region);
        return node;
    }
}
