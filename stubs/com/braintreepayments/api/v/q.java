// Stand-in for Braintree's LocalPaymentResult (obfuscated v.q), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface q {
    String k();
    String l();
    String m();
    String n();
    String o();
    String q();
    e0 j();
    e0 p();
}
