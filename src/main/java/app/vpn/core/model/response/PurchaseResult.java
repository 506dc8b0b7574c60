/*
 * Read-only result that Gson fills from the JSON keys in @SerializedName, writing the private
 * fields directly since there are no setters. Keys missing from the response leave the defaults: 0
 * for the times, false for vip and dedicated, and null for plan and state.
 */
package app.vpn.core.model.response;

import com.google.gson.annotations.SerializedName;

/** The backend's answer on a purchase or a subscription: its state and the VIP period it gives. */
public class PurchaseResult {
    @SerializedName("expireTime")
    private long expireTime;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("vip")
    private boolean vip;
    @SerializedName("dedicated")
    private boolean dedicated;
    @SerializedName("plan")
    private String plan;
    @SerializedName("state")
    private String state;

    public long getExpireTime() {
        return expireTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isDedicated() {
        return dedicated;
    }

    public String getPlan() {
        return plan;
    }

    public String getState() {
        return state;
    }
}
