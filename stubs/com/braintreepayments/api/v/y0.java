// Stand-in for Braintree's VisaCheckoutNonce (obfuscated v.y0), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface y0 {
    UserData m();
    w0 j();
    w0 l();
    e_2 k();

    interface UserData {
        String b();
        String c();
        String d();
        String e();
        String f();
    }
}
