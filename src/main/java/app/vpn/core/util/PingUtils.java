package app.vpn.core.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** TCP ping: times a connection to host:port. */
public class PingUtils {

    /** The time of each successful connection out of {@code count} tries, in milliseconds. */
    public static List<String> ping(String host, String port, int count, long timeoutMs) {
        List<String> times = new ArrayList<>();
        // Throws NumberFormatException for a port that is not a decimal integer, before any try.
        int portNumber = Integer.parseInt(port);
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                // The timeout is cut to int, and 0 waits without limit. The time includes
                // resolving host.
                socket.connect(new InetSocketAddress(host, portNumber), (int) timeoutMs);
                // Integer division, so 1.9 ms shows as 1.
                times.add(String.valueOf((System.nanoTime() - start) / 1_000_000));
            } catch (IOException ignored) {
                // an unanswered try counts as no time
            }
        }
        // Failed tries leave no entry, so the list can be shorter than count or empty.
        return times;
    }
}
