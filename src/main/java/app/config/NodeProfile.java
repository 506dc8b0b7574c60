package app.config;

import com.github.shadowsocks.database.Profile;

import app.settings.StringDecoder;
import app.json.core.annotation.JsonKey;

public class NodeProfile {
    static {
        new NodeProfile();
    }

    public String getClashProfile() {
        return clashProfile;
    }

    public String getCore() {
        return core;
    }

    public String getHost() {
        return host;
    }

    public Profile getSsProfile() {
        return ssProfile;
    }

    public String getProxyApps() {
        return proxyApps;
    }

    public int getPort() {
        return port;
    }

    @JsonKey("ssProfile")
    Profile ssProfile;
    @JsonKey("clashProfile")
    String clashProfile;
    @JsonKey("core") String core = StringDecoder.decode("FBI=");
    @JsonKey("proxyApps") String proxyApps;
    @JsonKey("host") String host;
    @JsonKey("port") int port;

    public String getServerTag() {
        return serverTag;
    }

    @JsonKey("serverTag") String serverTag = "";
}
