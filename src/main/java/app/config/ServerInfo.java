/*
 * Gson model holding a single link string read from the link key.
 */
package app.config;

import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class ServerInfo {
    static {
        StringDecoder.decode("NyIgCBYS");
    }

    public String getLink() {
        return link;
    }
    @SerializedName("link")
    String link;
}
