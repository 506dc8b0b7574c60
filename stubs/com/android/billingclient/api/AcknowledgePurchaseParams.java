// Stand-in for Google Play Billing (com.android.billingclient:billing 4.x), called members only.
// Nothing is paid: no purchase is owned and a purchase flow ends cancelled, unless a test sets
// owned purchases with BillingClient.setOwnedPurchases.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // A null token passes here; Play Billing throws.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
