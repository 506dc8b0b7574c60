// Stand-in for Braintree's BraintreeErrorListener (obfuscated u.c_2), called members only.
package com.braintreepayments.api.u;

public interface c_2 {
    void h(Exception error);
}
