// Stand-in for Braintree's GooglePaymentRequest (obfuscated v.n), called members only: the transaction (F), the
// e-mail, phone, shipping and billing-address switches, the billing address format (b) and the merchant id (p).
package com.braintreepayments.api.v;

public class n {
    com.google.android.gms.wallet.n transactionInfo;
    boolean emailRequired;
    boolean phoneRequired;
    boolean shippingRequired;
    boolean billingRequired;
    boolean prepaidCards;
    int billingFormat;
    String merchantId;

    public n F(com.google.android.gms.wallet.n transactionInfo) {
        this.transactionInfo = transactionInfo;
        return this;
    }

    public n a(boolean emailRequired) {
        this.emailRequired = emailRequired;
        return this;
    }

    public n b(int billingFormat) {
        this.billingFormat = billingFormat;
        return this;
    }

    public n d(boolean phoneRequired) {
        this.phoneRequired = phoneRequired;
        return this;
    }

    public n e(boolean shippingRequired) {
        this.shippingRequired = shippingRequired;
        return this;
    }

    public n x(boolean billingRequired) {
        this.billingRequired = billingRequired;
        return this;
    }

    public n C(boolean prepaidCards) {
        this.prepaidCards = prepaidCards;
        return this;
    }

    public n p(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }
}
