// Stand-in for Braintree's VenmoAccountNonce (obfuscated v.u0), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface u0 {
    String j();
}
