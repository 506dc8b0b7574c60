package app.config;

import app.json.core.annotation.JsonKey;

public class ImageInfo {
    public String getBase64Image() {
        return base64Image;
    }
    @JsonKey("image64")
    String base64Image;
}
