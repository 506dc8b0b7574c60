/*
 * Gson model of speed and ping test settings. The URLs, server name and mapping have no default,
 * while the trace route type, download limits, testing flags and ping settings keep the defaults
 * below when the JSON leaves them out.
 */
package app.config;

import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class SpeedTestConfig {
    static {
        new SpeedTestConfig();
    }

    public String getTraceRouteType() {
        return traceRouteType;
    }

    public long getMaxDownloadSize() {
        return maxDownloadSize;
    }

    public long getMaxDownloadTime() {
        return maxDownloadTime;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public String getTcpingUrl() {
        return tcpingUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public boolean isTestPing() {
        return testPing;
    }

    public String getServerName() {
        return serverName;
    }

    public String getMapping() {
        return mapping;
    }

    public boolean isTesting() {
        return testing;
    }

    public long getTestPingCount() {
        return testPingCount;
    }

    public long getTestPingTs() {
        return testPingTs;
    }
    @SerializedName("testUrl")
    String testUrl;
    @SerializedName("pingUrl")
    String pingUrl;
    @SerializedName("tcpingUrl")
    String tcpingUrl;
    @SerializedName("serverName")
    String serverName;
    @SerializedName("mapping")
    String mapping;
    @SerializedName("traceRouteType")
    String traceRouteType = StringDecoder.decode("CQ4CBA==");
    /**
     * Default is 1024 * 1024 = 1,048,576.
     */
    @SerializedName("maxDownloadSize")
    long maxDownloadSize = 1024 * 1024;
    @SerializedName("maxDownloadTime")
    long maxDownloadTime = 5000L;
    @SerializedName("testing")
    boolean testing = false;
    @SerializedName("testPing")
    boolean testPing = true;
    /**
     * Defaults are 500 for testPingTs and 5 for testPingCount, replaced by any values in the JSON.
     */
    @SerializedName("testPingTs")
    long testPingTs = 500;
    @SerializedName("testPingCount")
    long testPingCount = 5;
}
