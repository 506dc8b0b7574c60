package app.diagnostics;

import java.util.List;
import java.util.Locale;

import app.vpn.core.util.PingUtils;

public class SocketPing {

    /** The average time of three TCP connections to host:port, as "N ms", or null when none connects. */
    public static String measureAverageLatency(String host, int port, int timeoutMs) {
        List<String> times = PingUtils.ping(host, String.valueOf(port), 3, timeoutMs);
        if (times.isEmpty()) return null;
        long sum = 0;
        for (String time : times) sum += Long.parseLong(time);
        return String.format(Locale.US, "%d ms", sum / times.size());
    }
}
