package app.network;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.ProfileManager;
import com.github.shadowsocks.preference.DataStore;

import app.settings.StringDecoder;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class NetworkTester {

    public static final String STATUS_CHECKING = StringDecoder.decode("");
    public static final String STATUS_FAILED = StringDecoder.decode("");
    public static final String STATUS_OK = StringDecoder.decode("");

    private String status = StringDecoder.decode("");
    private long latencyMs = -1;

    private long readContentLength(URLConnection connection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return connection.getContentLengthLong();
        }
        return connection.getContentLength();
    }

    public String probe(int timeout, String url) {
        ProfileManager.ExpandedProfile profiles = Core.INSTANCE.f();
        if (profiles == null) {
            return status;
        }

        com.github.shadowsocks.database.Profile mainProfile = profiles.getMain();
        if (mainProfile == null) {
            return status;
        }

        HttpURLConnection connection = null;
        try {
            status = STATUS_CHECKING;

            // The default probe host depends on the route of the main profile
            String defaultHost = StringDecoder.decode(mainProfile.getRoute().equals(StringDecoder.decode("")) ? ""
                    : "");
            String host = TextUtils.isEmpty(url) ? defaultHost : url;

            URL httpUrl = new URL(StringDecoder.decode(""), host,
                    StringDecoder.decode(""));

            if (!DataStore.INSTANCE.t().equals(StringDecoder.decode(""))) {
                Proxy proxy = new Proxy(Proxy.Type.SOCKS, DataStore.INSTANCE.q());
                connection = (HttpURLConnection) httpUrl.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) httpUrl.openConnection();
            }

            if (connection == null) {
                return status;
            }

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);

            long start = SystemClock.elapsedRealtime();
            connection.connect();

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NO_CONTENT || (code == HttpURLConnection.HTTP_OK && readContentLength(connection) == 0L)) {
                latencyMs = SystemClock.elapsedRealtime() - start;
                status = NetworkTester.STATUS_OK;
                return status;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        status = STATUS_FAILED;
        return status;
    }

    public String test() {
        return probe(5_000, null);
    }

    public String testAddress(String url) {
        return probe(5_000, url);
    }

    public String getStatus() {
        return status;
    }

    public long getLatencyMs() {
        return latencyMs;
    }

    public void reset() {
        status = STATUS_FAILED;
        latencyMs = -1;
    }
}
