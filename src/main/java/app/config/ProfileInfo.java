/*
 * Gson model pairing a profile name with its configuration, which is sent as base64 text under
 * configBase64.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class ProfileInfo {
    public String getConfigBase64() {
        return configBase64;
    }

    public String getName() {
        return name;
    }
    @SerializedName("configBase64")
    String configBase64;
    @SerializedName("name")
    String name;
}
