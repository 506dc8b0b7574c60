package app.billing.model;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {
    @SerializedName("token")
    String token;

    @SerializedName("gpIdToken")
    String gpIdToken;

    @SerializedName("gpId")
    String gpId;

    @SerializedName("gpServerAuthCode")
    String gpServerAuthCode;

    @SerializedName("gpIsExpired")
    boolean gpExpired;

    @SerializedName("removeAd")
    boolean removeAd;

    public String getGpId() {
        return gpId;
    }

    public String getGpIdToken() {
        return gpIdToken;
    }

    public String getGpServerAuthCode() {
        return gpServerAuthCode;
    }

    public String getToken() {
        return token;
    }

    public boolean isGpExpired() {
        return gpExpired;
    }

    public boolean isRemoveAd() {
        return removeAd;
    }
}
