// Stand-in for Google Play Billing (com.android.billingclient:billing 4.x), called members only.
// Nothing is paid: no purchase is owned and a purchase flow ends cancelled, unless a test sets
// owned purchases with BillingClient.setOwnedPurchases.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final List<String> skus;
    private final int purchaseState;
    private final String purchaseToken;

    /** A purchase as a test sets it on BillingClient.setOwnedPurchases. */
    public Purchase(String originalJson, String signature, List<String> skus, int purchaseState, String purchaseToken) {
        // Play Billing reads skus, state and token from the JSON; here they are given.
        this.originalJson = originalJson;
        this.signature = signature;
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
