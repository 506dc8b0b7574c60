/*
 * Gson model of a region list response: a message plus regions that each carry a profile id, an
 * image and a color.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionResponse {
    public String getMsg() {
        return msg;
    }

    public List<RegionInfo> getRegions() {
        return regions;
    }

    /**
     * Static nested, so Gson can create it without an enclosing RegionResponse.
     */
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
        @SerializedName("profileId")
        String profileId;
        @SerializedName("image")
        String image;
        @SerializedName("color")
        String color;
    }
    @SerializedName("msg")
    String msg;
    @SerializedName("regions")
    List<RegionInfo> regions;
}
