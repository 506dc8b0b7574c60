package app.billing.model;

import app.settings.StringDecoder;

import com.google.gson.annotations.SerializedName;

public class PurchaseDetails {

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("acknowledged")
    private boolean acknowledged;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("productId")
    private String productId;
    @SerializedName("developerPayload")
    private String developerPayload;
    @SerializedName("purchaseTime")
    private long purchaseTime;
    @SerializedName("purchaseState")
    private int purchaseState;
    @SerializedName("purchaseToken")
    private String purchaseToken;

    @Override
    public String toString() {
        return StringDecoder.decode("") +
                packageName +
                '\'' +
                StringDecoder.decode("") +
                acknowledged +
                StringDecoder.decode("") +
                orderId +
                '\'' +
                StringDecoder.decode("") +
                productId +
                '\'' +
                StringDecoder.decode("") +
                developerPayload +
                '\'' +
                StringDecoder.decode("") +
                purchaseTime +
                StringDecoder.decode("") +
                purchaseState +
                StringDecoder.decode("") +
                purchaseToken +
                '\'' +
                '}';
    }
}
