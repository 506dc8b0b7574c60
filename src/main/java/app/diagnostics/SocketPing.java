package app.diagnostics;

import java.util.List;

import app.vpn.core.util.PingUtils;

/** TCP latency of a host: the average time of a few connections to it. */
public class SocketPing {

    /** The average connect time as "N ms", or null when no connection was made. */
    public static String measureAverageLatency(String host, int port, int timeoutMs) {
        // Makes three tries of up to timeoutMs each. Only connects that succeeded are listed, as
        // whole milliseconds.
        List<String> times = PingUtils.ping(host, String.valueOf(port), 3, timeoutMs);
        if (times.isEmpty()) {
            return null;
        }
        long total = 0;
        for (String time : times) {
            total += Long.parseLong(time);
        }
        // This is an integer average, rounded down: 10, 11 and 13 give "11 ms".
        return total / times.size() + " ms";
    }
}
