package app.config;

import com.android.billingclient.api.Purchase;

import app.billing.model.PurchaseDetails;
import app.billing.model.PurchasePayload;
import app.billing.model.PurchaseWrapper;
import app.json.core.JsonMapper;
import app.json.core.annotation.JsonKey;

public class PurchaseDetail {
    public PurchaseWrapper getGooglePayResponse() {
        return googlePayResponse;
    }

    public Purchase getGooglePayOriginal() {
        return googlePayOriginal;
    }
    @JsonKey("googlePayResponse") PurchaseWrapper googlePayResponse;
    @JsonKey("googlePayResponseOriginal") Purchase googlePayOriginal;

    public String getType() {
        return type;
    }
    @JsonKey("type")
    String type;

    public void setGooglePayOriginal(Purchase googlePayOriginal) {
        this.googlePayOriginal = googlePayOriginal;
        if (googlePayOriginal != null) {
            googlePayResponse = new PurchaseWrapper();
            googlePayResponse.setSignedData(googlePayOriginal.getOriginalJson());
            googlePayResponse.setSignature(googlePayOriginal.getSignature());
            PurchasePayload pp = new JsonMapper().fromJson(googlePayOriginal.getOriginalJson(), PurchasePayload.class);
            PurchaseDetails pd = new JsonMapper().fromJson(googlePayResponse.getSignedData(), PurchaseDetails.class);
            pp.setDetails(pd);
            googlePayResponse.setPayload(pp);
        }
    }

    public void setType(String type) {
        this.type = type;
    }
}
