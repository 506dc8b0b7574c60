/*
 * Gson model for an image sent as base64 text under the JSON key image64.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class ImageInfo {
    public String getBase64Image() {
        return base64Image;
    }
    @SerializedName("image64")
    String base64Image;
}
