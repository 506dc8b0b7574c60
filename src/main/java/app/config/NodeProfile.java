/*
 * Gson model of one proxy node: a shadowsocks Profile, a clash profile string, the core name, the
 * proxied apps, host, port and a server tag. core starts with a decoded default and serverTag
 * starts empty; Gson replaces either one when its key is present.
 */
package app.config;

import com.github.shadowsocks.database.Profile;

import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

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

    @SerializedName("ssProfile")
    Profile ssProfile;
    @SerializedName("clashProfile")
    String clashProfile;
    /**
     * Decoded once for each instance at construction.
     */
    @SerializedName("core") String core = StringDecoder.decode("FBI=");
    @SerializedName("proxyApps") String proxyApps;
    @SerializedName("host") String host;
    @SerializedName("port") int port;

    public String getServerTag() {
        return serverTag;
    }

    @SerializedName("serverTag") String serverTag = "";
}
