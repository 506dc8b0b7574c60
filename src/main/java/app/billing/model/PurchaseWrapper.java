package app.billing.model;

import app.settings.StringDecoder;

import com.google.gson.annotations.SerializedName;

public class PurchaseWrapper {

    @SerializedName("zza")
    private String signedData;
    @SerializedName("zzb")
    private String signature;
    @SerializedName("zzc")
    private PurchasePayload payload;

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setPayload(PurchasePayload payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + signedData + '\'' + StringDecoder.decode("") + signature + '\'' + StringDecoder.decode("") + payload + '}';
    }
}
