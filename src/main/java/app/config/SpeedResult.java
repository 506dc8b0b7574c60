/*
 * Gson model pairing an action string with a PurchaseDetail.
 */
package app.config;

import app.settings.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class SpeedResult {
    /**
     * The private constructor lets only reflection, such as Gson's, create instances, and Gson
     * still runs it, so the action default applies.
     */
    private SpeedResult() {
    }

    public String getAction() {
        return action;
    }

    public PurchaseDetail getPurchase() {
        return purchase;
    }
    @SerializedName("action")
    private String action = StringDecoder.decode("");
    @SerializedName("purchase")
    private PurchaseDetail purchase;
}
