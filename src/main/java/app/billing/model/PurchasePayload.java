package app.billing.model;

import app.settings.StringDecoder;

import com.google.gson.annotations.SerializedName;

public class PurchasePayload {

    @SerializedName("nameValuePairs")
    private PurchaseDetails details;

    public void setDetails(PurchaseDetails details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + details + '}';
    }
}
