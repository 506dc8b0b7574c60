/*
 * Runs each ApiClient request against a local backend provided by AppBoot.BackendRule. The
 * requests are the config and server groups, nodes with their profile and YAML config, the captcha
 * exchange, region data with a PC link, and an unreachable route. setUp boots Core, resets
 * Settings and reconfigures the client before every test, so no test depends on routes another one
 * stored. Many ApiClient methods report failure by appending text to a StringBuilder argument, so
 * an empty builder after a call means it succeeded.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lanratix.android.AppBoot;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.FetchResult;
import app.config.NodeProfile;
import app.config.RegionResponse;
import app.config.ServerEntry;
import app.config.ServerInfo;
import app.settings.Settings;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;
import kotlin.jvm.JvmClassMappingKt;

// Each job of ApiClient against the backend stand-in, on a fresh install: no route is stored, so the start address
// (the system property) leads to the stand-in. The client is configured without a context, so without the app's
// AppInterceptor: its header names are hidden strings (""), which OkHttp refuses, so with it no request leaves
// (see the last test).
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public final AppBoot.BackendRule backend = new AppBoot.BackendRule();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        // reset empties the stored state; the first test relies on it when it asserts that no
        // routes are stored.
        Settings.getInstance().reset();
        ApiClient.configure(null, 5000);
    }

    @Test
    public void configAndServerGroupsArriveAndAreCachedThroughSettings() {
        assertEquals(0, Settings.getInstance().getRoutes().length);
        // Fetching with an empty route array still reaches the backend, and the config it returns
        // names that same backend URL.
        FetchResult config = ApiClient.getInstance().fetchConfig(Settings.getInstance().getRoutes(), true, true);
        assertArrayEquals(new String[]{backend.get().url()}, config.getUrls());
        assertArrayEquals(config.getUrls(), ApiClient.getInstance().getCachedConfig().getUrls());
        // from now on the config's route leads to the backend
        assertArrayEquals(config.getUrls(), Settings.getInstance().getRoutes());

        Map<String, List<ServerEntry>> groups = ApiClient.getInstance().fetchServers(Settings.getInstance().getRoutes());
        // The cast is needed because saveProfiles takes a LinkedHashMap; it throws
        // ClassCastException if fetchServers returns any other Map type.
        Settings.getInstance().saveProfiles((LinkedHashMap<String, List<ServerEntry>>) groups);
        // The groups are read back from Settings, so the checks cover storage as well as the
        // fetch.
        groups = Settings.getInstance().getProfiles();
        assertEquals(2, groups.get("Asia").size());
        assertEquals("Frankfurt", groups.get("Europe").get(0).getProfile().getName());
    }

    @Test
    public void aNodeAndItsProfileArrive() {
        StringBuilder error = new StringBuilder();
        StringBuilder nodeData = new StringBuilder();
        // The builders are out-parameters: error must stay empty, and nodeData receives the text
        // "2:Tokyo 2" for node id "2".
        List<NodeProfile> nodes = ApiClient.getInstance().fetchNodes(context, null, "2", error, null, nodeData
                , null, new StringBuilder(), new StringBuilder(), new StringBuilder());
        assertEquals("", error.toString());
        assertEquals(2, nodes.size());
        assertEquals(8388, nodes.get(0).getPort());
        assertEquals("2:Tokyo 2", nodeData.toString());

        Profile profile = ApiClient.getInstance().fetchProfile(context, null, "1", error, null, new StringBuilder()
                , null, new StringBuilder(), new StringBuilder());
        assertEquals("stand-in-1", profile.getPassword());
        String yaml = ApiClient.getInstance().fetchClashConfig(context, null, "1", error, null, new StringBuilder()
                , null, new StringBuilder(), new StringBuilder(), new StringBuilder());
        // SnakeYAML parses the returned text into Maps and Lists; the first proxy must carry port
        // 8388, the same port as the node above.
        Map<?, ?> clash = new org.yaml.snakeyaml.Yaml().load(yaml);
        assertEquals(8388, ((Map<?, ?>) ((List<?>) clash.get("proxies")).get(0)).get("port"));
    }

    @Test
    public void aWrongCaptchaAnswerIsRefusedAndTheRightOneLetsTheNodeThrough() {
        StringBuilder error = new StringBuilder();
        // the node comes with a captcha ticket as the error text
        assertNotNull(ApiClient.getInstance().fetchProfile(context, null, "3", error, null, new StringBuilder()
                , null, new StringBuilder(), new StringBuilder()));
        // The ticket is whatever text fetchProfile left in the error builder for node 3.
        String ticket = error.toString();
        assertFalse(ticket.isEmpty());
        assertNotNull(ApiClient.getInstance().getCaptcha(null, ticket).getBase64Image());

        String answer = backend.get().captchaAnswer(ticket);
        // The wrong guess is "1111" when the real answer is "0000" and "0000" otherwise, so it can
        // never match.
        assertFalse(ApiClient.getInstance().verifyCaptcha(null, ticket, answer.equals("0000") ? "1111" : "0000"));
        assertTrue(ApiClient.getInstance().verifyCaptcha(null, ticket, answer));
        // Clearing the ticket text ensures the check below sees only errors from the second fetch.
        error.setLength(0);
        Profile profile = ApiClient.getInstance().fetchProfile(context, null, "3", error, null, new StringBuilder()
                , null, new StringBuilder(), new StringBuilder());
        assertEquals("", error.toString());
        assertEquals("stand-in-3", profile.getPassword());
    }

    @Test
    public void aPcLinkArrivesForARegion() {
        RegionResponse regions = ApiClient.getInstance().getRegionData(null);
        assertEquals("jp", regions.getRegions().get(0).getProfileId());
        StringBuilder error = new StringBuilder();
        ServerInfo info = ApiClient.getInstance().requestPcLink(null, "jp", error, null, null);
        assertEquals("", error.toString());
        assertTrue(info.getLink(), info.getLink().startsWith("ss://") && info.getLink().endsWith("@127.0.0.1:8388#jp"));
    }

    @Test
    public void anUnreachableBackendLeavesTheErrorText() throws Exception {
        int closed;
        // Binding port 0 finds a free port; try-with-resources closes the socket, so nothing is
        // listening there when the request is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String[] routes = {"http://127.0.0.1:" + closed};
        StringBuilder error = new StringBuilder();
        // An unreachable route makes requestPcLink return null and leave error text that names the
        // host.
        assertNull(ApiClient.getInstance().requestPcLink(routes, "jp", error, null, null));
        assertTrue(error.toString(), error.toString().contains("127.0.0.1"));

    }
}
