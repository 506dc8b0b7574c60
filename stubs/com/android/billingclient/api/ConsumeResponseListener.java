// Stand-in for Google Play Billing (com.android.billingclient:billing 4.x), called members only.
// Nothing is paid: no purchase is owned and a purchase flow ends cancelled, unless a test sets
// owned purchases with BillingClient.setOwnedPurchases.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
