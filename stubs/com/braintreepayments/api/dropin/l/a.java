// Stand-in for Braintree Drop-in's PaymentMethodType (obfuscated dropin.l.a), called members only.
package com.braintreepayments.api.dropin.l;

public enum a {
    GOOGLE_PAYMENT
}
