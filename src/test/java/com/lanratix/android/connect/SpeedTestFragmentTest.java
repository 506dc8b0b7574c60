/*
 * Tests the speed-test screen against HTTP servers it starts itself. startServers builds two
 * download servers that write given bursts and a list server whose JSON names them, then points
 * ApiClient at the list server through the app.backend property. Each download server counts its
 * requests and records when the client breaks off its stream, and the tests wait on those counters
 * with waitFor, which advances the main looper and real time together. network() sets the active
 * connection type, which decides whether a warning dialog comes before a run. tearDown stops every
 * server started and clears the property.
 */
package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.ActionBarFragmentActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.shadowsocks.Core;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.ss.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.network.ApiClient;
import app.settings.Settings;
import backend.Backend;
import kotlin.jvm.JvmClassMappingKt;

// The speed test against two download servers on 127.0.0.1 that this test starts, listed by a third one that plays
// the backend's speed-test list. The ping address "host:port" is split at a hidden separator (""), so the host pinged
// is its first character and the port its second: the latency column shows what that gives on the machine (a time, or
// "time out"), not the server's; that stays (hidden strings are not worked around).
@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    /**
     * Every server that serve() starts, the list server included, is kept here so tearDown can
     * stop it.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * One request counter per download server, indexed as in the list; the servers' executor
     * threads increment them.
     */
    private final AtomicInteger[] requests = {new AtomicInteger(), new AtomicInteger()};
    /**
     * Set for a download server when writing its response fails, which is how the tests see that
     * the client closed the download before it ended.
     */
    private final boolean[] brokenOff = new boolean[2];
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        Settings.getInstance().reset();
    }

    @After
    public void tearDown() {
        for (HttpServer server : servers) server.stop(0);
        // Clearing the property keeps a later test from aiming ApiClient at a port that is no
        // longer served.
        System.clearProperty("app.backend");
    }

    private HttpServer serve(String path, com.sun.net.httpserver.HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free loopback port, read back later from getAddress(); a
        // backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, handler);
        // A cached pool gives each exchange its own thread, so a slow download does not hold up
        // the list request or the other server.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
        return server;
    }

    // two download servers, each sending its bursts (bytes, then a pause in ms) and a list server naming them
    private void startServers(int[][] bursts) throws IOException {
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < 2; i++) {
            final int n = i;
            HttpServer server = serve("/file", exchange -> {
                requests[n].incrementAndGet();
                // A length of 0 sends the body chunked with no fixed length, so each burst reaches
                // the client when it is flushed, not at the end.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int b = 0; b < bursts.length; b++) {
                        // Each burst writes bursts[b][0] zero bytes, flushes, then sleeps
                        // bursts[b][1] ms; {{50000, 1100}, {1, 0}} sends 50000 bytes, pauses 1.1
                        // s, then sends one byte.
                        out.write(new byte[bursts[b][0]]);
                        out.flush();
                        Thread.sleep(bursts[b][1]);
                    }
                } catch (IOException e) {
                    brokenOff[n] = true;
                } catch (InterruptedException ignored) {
                }
            });
            int port = server.getAddress().getPort();
            list.append(i == 0 ? "" : ",").append("{\"serverName\":\"Server ").append(i + 1)
                    .append("\",\"tcpingUrl\":\"127.0.0.1:").append(port)
                    .append("\",\"testUrl\":\"http://127.0.0.1:").append(port).append("/file\"}");
        }
        // The list is closed and encoded once, before its handler is made, so every request gets
        // the same bytes with their exact length.
        byte[] answer = list.append("]").toString().getBytes(StandardCharsets.UTF_8);
        HttpServer api = serve("/speedtest", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        // The property is set first and ApiClient configured after it; every test here keeps that
        // order.
        System.setProperty("app.backend", "http://127.0.0.1:" + api.getAddress().getPort());
        ApiClient.configure(null, 5000);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected, of the given type, with subtype 0 and
        // available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // Once the deadline has passed, a still-false condition fails the test with "timed
            // out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Both clocks move 20 ms a round: the looper runs posted UI work and delays, and the
            // sleep gives server and background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private Activity open() {
        return Robolectric.buildActivity(SimpleActionBarFragmentActivity.class, ActionBarFragmentActivity.createIntent(
                context, SpeedTestFragment.class, null, "", SimpleActionBarFragmentActivity.class)).setup().get();
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row not laid out yet gives "", so waits can poll it without a null check.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void offWifiTheWarningLeadsToARunThatMeasuresEachServer() throws Exception {
        // 50000 bytes at once, then one byte 1.1 s later: one sample of 50001 bytes in about a second
        startServers(new int[][]{{50000, 1100}, {1, 0}});
        network(ConnectivityManager.TYPE_MOBILE);
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        Button button = activity.findViewById(R.id.btn_test);
        waitFor(() -> list.getAdapter().getItemCount() == 2, 10000);

        button.performClick();
        // On mobile data the first click only shows a warning; no download has started, as the
        // zero request count shows.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(0, requests[0].get());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the warning is confirmed, the button reads cancel while the run lasts.
        assertEquals(context.getString(android.R.string.cancel), button.getText().toString());

        // The run has ended when the button reads test_network again.
        waitFor(() -> button.getText().toString().equals(context.getString(R.string.test_network)), 20000);
        for (int i = 0; i < 2; i++) {
            assertEquals("Server " + (i + 1), text(list, i, R.id.tv_name));
            assertFalse(text(list, i, R.id.tv_ping).isEmpty());
            // the average leaves out the zero sample the download starts with
            assertEquals("48.8 KB/s", text(list, i, R.id.tv_download_speed));
            LineChart chart = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.line_chart);
            assertEquals(2, chart.getData().i(0).J0());
        }
    }

    @Test
    public void cancelStopsTheRunBeforeTheNextServerEvenWhenARunIsStartedAgainAtOnce() throws Exception {
        // Fifty bursts of 1000 bytes, 100 ms apart, make each download last about five seconds,
        // long enough to cancel in the middle.
        int[][] slow = new int[50][];
        for (int i = 0; i < slow.length; i++) slow[i] = new int[]{1000, 100};
        startServers(slow);
        network(ConnectivityManager.TYPE_WIFI);
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        Button button = activity.findViewById(R.id.btn_test);
        waitFor(() -> list.getAdapter().getItemCount() == 2, 10000);

        button.performClick();
        // On Wi-Fi no warning dialog appears and the run starts at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(context.getString(android.R.string.cancel), button.getText().toString());
        // Waits until the first server's download has begun.
        waitFor(() -> requests[0].get() == 1, 10000);

        button.performClick();
        // Cancel restores the button text at once, before the broken-off download has ended.
        assertEquals(context.getString(R.string.test_network), button.getText().toString());
        // started again at once: the cancelled run ends after the new one began and leaves it running and cancellable
        button.performClick();
        // The old download must be seen broken off, and the new run must have sent its own request
        // to the first server.
        waitFor(() -> brokenOff[0] && requests[0].get() == 2, 10000);
        // Another 300 ms lets the cancelled run's end reach the UI; the button must still read
        // cancel for the new run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(context.getString(android.R.string.cancel), button.getText().toString());

        button.performClick();
        assertEquals(context.getString(R.string.test_network), button.getText().toString());
        // After a second with no new request, the run is known to have stopped before the second
        // server and not to have restarted the first.
        Thread.sleep(1000);
        assertEquals(2, requests[0].get());
        assertEquals(0, requests[1].get());
        // The second server was never reached, so its ping column stays empty.
        assertTrue(text(list, 1, R.id.tv_ping).isEmpty());
    }

    // The backend stand-in's list: its download spreads over seconds, as a remote test server's does, so the first
    // row shows a measured speed while the run goes on.
    @Test
    public void aRunAgainstTheBackendShowsADownloadSpeedWithItsUnit() throws Exception {
        // The backend starts on port 0 and is stopped in finally, even if an assertion fails.
        Backend backend = Backend.start(0);
        try {
            System.setProperty("app.backend", backend.url());
            ApiClient.configure(null, 5000);
            network(ConnectivityManager.TYPE_WIFI);
            Activity activity = open();
            RecyclerView list = activity.findViewById(R.id.rv_list);
            // The backend's list names three servers.
            waitFor(() -> list.getAdapter().getItemCount() == 3, 10000);
            Button button = activity.findViewById(R.id.btn_test);
            button.performClick();
            waitFor(() -> !text(list, 0, R.id.tv_download_speed).isEmpty(), 20000);
            // The speed must read as a number and a unit of B, KB or MB per second.
            assertTrue(text(list, 0, R.id.tv_download_speed).matches("[0-9.]+ (B|KB|MB)/s"));
            // The second click cancels the run before the backend stops.
            button.performClick();
        } finally {
            backend.stop();
        }
    }
}
