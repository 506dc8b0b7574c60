/*
 * Holds the fields of a purchase for Gson to write out under the JSON keys in @SerializedName. It
 * has setters only, and Gson reads the private fields directly. Every field is a String, price
 * included, so it is sent exactly as set, and unset fields stay null.
 */
package app.vpn.core.model;

import com.google.gson.annotations.SerializedName;

/** A web or Google Pay purchase sent to the backend for verification. */
public class PurchaseDetails {
    @SerializedName("productId")
    private String productId;
    @SerializedName("price")
    private String price;
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("deviceData")
    private String deviceData;
    @SerializedName("nonce")
    private String nonce;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
