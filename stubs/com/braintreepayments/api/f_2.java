// Stand-in for Braintree's GooglePayment (obfuscated api.f_2), called members only: j asks whether Google Pay can
// pay (isReadyToPay), m starts a payment (requestPayment). Google Pay can't be had here: it is never ready, and a
// payment ends with an error to the activity.
package com.braintreepayments.api;

import com.braintreepayments.api.v.n;

public class f_2 {
    public static void j(a fragment, com.braintreepayments.api.u.f_2<Boolean> listener) {
        boolean ready = fragment.configuration.h().f(fragment.activity);
        fragment.handler.post(() -> listener.a(ready));
    }

    public static void m(a fragment, n request) {
        fragment.postError(new IllegalStateException("Google Pay is not available"));
    }
}
