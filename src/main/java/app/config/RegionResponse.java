package app.config;

import app.json.core.annotation.JsonKey;

import java.util.List;

public class RegionResponse {
    public String getMsg() {
        return msg;
    }

    public List<RegionInfo> getRegions() {
        return regions;
    }

    public static class RegionInfo {
        public String getColor() {
            return color;
        }

        public String getImage() {
            return image;
        }

        public String getProfileId() {
            return profileId;
        }
        @JsonKey("profileId")
        String profileId;
        @JsonKey("image")
        String image;
        @JsonKey("color")
        String color;
    }
    @JsonKey("msg")
    String msg;
    @JsonKey("regions")
    List<RegionInfo> regions;
}
