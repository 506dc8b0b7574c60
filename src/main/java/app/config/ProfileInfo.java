package app.config;

import app.json.core.annotation.JsonKey;

public class ProfileInfo {
    public String getConfigBase64() {
        return configBase64;
    }

    public String getName() {
        return name;
    }
    @JsonKey("configBase64")
    String configBase64;
    @JsonKey("name")
    String name;
}
