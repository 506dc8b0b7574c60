/*
 * Gson model of a purchase record holding a type, the billing library Purchase and a
 * PurchaseWrapper built from that purchase. setGooglePayOriginal copies the purchase's original
 * JSON and signature into a new wrapper. It then parses the same JSON as a PurchasePayload and as
 * PurchaseDetails, attaches the details to the payload and stores the payload in the wrapper.
 */
package app.config;

import com.android.billingclient.api.Purchase;

import app.billing.model.PurchaseDetails;
import app.billing.model.PurchasePayload;
import app.billing.model.PurchaseWrapper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PurchaseDetail {
    public PurchaseWrapper getGooglePayResponse() {
        return googlePayResponse;
    }

    public Purchase getGooglePayOriginal() {
        return googlePayOriginal;
    }
    @SerializedName("googlePayResponse") PurchaseWrapper googlePayResponse;
    @SerializedName("googlePayResponseOriginal") Purchase googlePayOriginal;

    public String getType() {
        return type;
    }
    @SerializedName("type")
    String type;

    public void setGooglePayOriginal(Purchase googlePayOriginal) {
        this.googlePayOriginal = googlePayOriginal;
        // Passing null clears the original purchase but leaves any earlier wrapper in place.
        if (googlePayOriginal != null) {
            googlePayResponse = new PurchaseWrapper();
            googlePayResponse.setSignedData(googlePayOriginal.getOriginalJson());
            googlePayResponse.setSignature(googlePayOriginal.getSignature());
            // Malformed JSON makes Gson throw here, after googlePayOriginal and the new wrapper
            // are already assigned.
            PurchasePayload payload = new Gson().fromJson(googlePayOriginal.getOriginalJson(), PurchasePayload.class);
            // The signed data was just set from the same original JSON, so both parses read
            // identical text.
            PurchaseDetails details = new Gson().fromJson(googlePayResponse.getSignedData(), PurchaseDetails.class);
            payload.setDetails(details);
            googlePayResponse.setPayload(payload);
        }
    }

    public void setType(String type) {
        this.type = type;
    }
}
