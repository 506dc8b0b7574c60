package app.config;

import app.json.core.annotation.JsonKey;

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
    @JsonKey("deviceId")
    String deviceId;
    @JsonKey("premium")
    String premium;
    @JsonKey("isPremium")
    boolean isPremium = false;

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setIsPremium(boolean premium) {
        isPremium = premium;
    }
}
