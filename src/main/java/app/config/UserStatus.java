/*
 * Gson model of a user's status: device id, email, premium as a string and a separate isPremium
 * flag that defaults to false.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public class UserStatus {
    public String getDeviceId() {
        return deviceId;
    }

    public String getPremium() {
        return premium;
    }

    public boolean isPremium() {
        return isPremium;
    }
    @SerializedName("deviceId")
    String deviceId;
    @SerializedName("premium")
    String premium;
    @SerializedName("isPremium")
    boolean isPremium = false;

    /**
     * setPremium and setIsPremium write independent fields, and neither updates the other.
     */
    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setIsPremium(boolean premium) {
        isPremium = premium;
    }

    @SerializedName("email")
    String email;

    public String getEmail() {
        return email;
    }
}
