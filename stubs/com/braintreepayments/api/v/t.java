// Stand-in for Braintree's PayPalAccountNonce (obfuscated v.t), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface t {
    String k();
    String m();
    String n();
    String o();
    String p();
    String q();
    e0 j();
    e0 r();
}
