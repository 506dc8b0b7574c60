/*
 * Starts two local servers that each stream 50 chunks with a pause after every chunk: one fast,
 * one slow. The test then calls the Kotlin suspend function HostProbe.fetchAllSorted from Java
 * through runBlocking. Each result string is a URL followed directly by a byte count, which
 * bytesFor splits off. The test checks only that the fast host reaches the 128 KiB mark and that
 * the slow host counts fewer bytes, not the order of the results.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

public class HostProbeTest {
    private static HttpServer serve(int chunk, long pauseMs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 selects chunked transfer, so the handler can stream without declaring
            // a total size.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 50; i++) {
                    out.write(new byte[chunk]);
                    out.flush();
                    Thread.sleep(pauseMs);
                }
            } catch (IOException | InterruptedException ignored) {
                // the probe closed the download
            }
        });
        server.start();
        return server;
    }

    private static long bytesFor(List<String> results, String url) {
        for (String r : results) {
            if (r.startsWith(url)) return Long.parseLong(r.substring(url.length()));
        }
        throw new AssertionError(url + " missing from " + results);
    }

    @Test
    public void measuresEachHostByTheBytesItServesInTime() throws Exception {
        // Fast: 64 KiB every 1 ms, so two chunks already reach 128 KiB. Slow: 100 bytes every 100
        // ms, at most 5000 bytes over all 50 chunks.
        HttpServer fast = serve(64 * 1024, 1);
        HttpServer slow = serve(100, 100);
        try {
            String fastUrl = "http://127.0.0.1:" + fast.getAddress().getPort() + "/";
            String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
            List<String> results = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> HostProbe.INSTANCE.fetchAllSorted(
                            new String[]{slowUrl, fastUrl}, 128 * 1024, 3000, cont));

            assertEquals(2, results.size());
            long fastBytes = bytesFor(results, fastUrl);
            long slowBytes = bytesFor(results, slowUrl);
            assertTrue(fastBytes >= 128 * 1024);
            assertTrue(slowBytes < fastBytes);
        } finally {
            fast.stop(0);
            slow.stop(0);
        }
    }
}
