// Stand-in for Braintree's GooglePaymentCardNonce (obfuscated v.l_2), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface l_2 {
    String b();
    String m();
    String n();
    e0 k();
    e0 o();
    e_2 l();
}
