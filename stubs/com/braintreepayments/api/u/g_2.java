// Stand-in for Braintree's PaymentMethodNonceCreatedListener (obfuscated u.g_2), called members only.
package com.braintreepayments.api.u;

import com.braintreepayments.api.v.c0;

public interface g_2 {
    void d(c0 paymentMethodNonce);
}
