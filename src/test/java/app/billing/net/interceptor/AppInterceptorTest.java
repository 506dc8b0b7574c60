/*
 * Sends a real OkHttp call through AppInterceptor to a local JDK HttpServer that counts incoming
 * requests. The call must fail with OkHttp's "name is empty" IllegalArgumentException. The counter
 * must stay at zero, which shows the failure happened inside the interceptor chain before any
 * bytes were sent.
 */
package app.billing.net.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInterceptorTest {
    // The header names are hidden strings (StringDecoder yields ""), and OkHttp refuses an empty header name:
    // the interceptor stops the request on the device, so nothing reaches the server.
    @Test
    public void withItsHiddenHeaderNamesNoRequestLeavesTheDevice() throws Exception {
        AtomicInteger received = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // AtomicInteger because the handler runs on the server's own thread and the test reads
            // the count on another.
            received.incrementAndGet();
            // 204 with a length of -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new AppInterceptor(RuntimeEnvironment.getApplication())).build();
            Request request = new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/config").build();
            try {
                client.newCall(request).execute().close();
                // Reaching fail means execute returned, that is, the interceptor let a request go
                // out.
                fail("request sent");
            } catch (IllegalArgumentException e) {
                assertEquals("name is empty", e.getMessage());
            }
            assertEquals(0, received.get());
        } finally {
            // stop(0) in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }
}
