// Stand-in for Braintree's BraintreeResponseListener (obfuscated u.f_2), called members only.
package com.braintreepayments.api.u;

public interface f_2<T> {
    void a(T response);
}
