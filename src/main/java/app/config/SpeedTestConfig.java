package app.config;

import app.settings.StringDecoder;
import app.json.core.annotation.JsonKey;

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
    @JsonKey("testUrl")
    String testUrl;
    @JsonKey("pingUrl")
    String pingUrl;
    @JsonKey("tcpingUrl")
    String tcpingUrl;
    @JsonKey("serverName")
    String serverName;
    @JsonKey("mapping")
    String mapping;
    @JsonKey("traceRouteType")
    String traceRouteType = StringDecoder.decode("CQ4CBA==");
    @JsonKey("maxDownloadSize")
    long maxDownloadSize = 1024 * 1024;
    @JsonKey("maxDownloadTime")
    long maxDownloadTime = 5000L;
    @JsonKey("testing")
    boolean testing = false;
    @JsonKey("testPing")
    boolean testPing = true;
    @JsonKey("testPingTs")
    long testPingTs = 500;
    @JsonKey("testPingCount")
    long testPingCount = 5;
}
