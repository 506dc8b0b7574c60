/*
 * Boots Core with a default Profile, then runs NetworkTester.probe against a local server that
 * counts requests. The probe must return the failed status and store it. It must leave the latency
 * at -1, and the server must record no request.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.database.Profile;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTesterTest {
    // The probe URL's scheme and path are hidden strings (StringDecoder yields ""), so the URL cannot be built:
    // with a current profile the probe fails without contacting the server and records no latency.
    @Test
    public void withItsHiddenUrlPartsTheProbeFailsWithoutContactingTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Core.INSTANCE.init(app, JvmClassMappingKt.getKotlinClass(Object.class));
        Core.INSTANCE.y(PrivateDatabase.Companion.c().b(new Profile()));

        AtomicInteger received = new AtomicInteger();
        // Port 0 picks a free port; the probe target is then given as host and port only, with no
        // scheme or path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // AtomicInteger because the handler increments the count on the server's thread while
            // the test reads it on its own.
            received.incrementAndGet();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            NetworkTester tester = new NetworkTester();
            // reset runs before the probe, so the status and latency read afterwards come from
            // this probe alone.
            tester.reset();
            String status = tester.probe(2000, "127.0.0.1:" + server.getAddress().getPort());

            assertEquals(NetworkTester.STATUS_FAILED, status);
            assertEquals(NetworkTester.STATUS_FAILED, tester.getStatus());
            // A latency of -1 means that no measurement was recorded.
            assertEquals(-1, tester.getLatencyMs());
            assertEquals(0, received.get());
        } finally {
            // stop(0) in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
