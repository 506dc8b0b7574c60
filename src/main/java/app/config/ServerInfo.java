package app.config;

import app.settings.StringDecoder;
import app.json.core.annotation.JsonKey;

public class ServerInfo {
    static {
        StringDecoder.decode("NyIgCBYS");
    }

    public String getLink() {
        return link;
    }
    @JsonKey("link")
    String link;
}
