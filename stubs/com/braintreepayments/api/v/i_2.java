// Stand-in for Braintree's CardNonce (obfuscated v.i_2), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface i_2 {
    String l();
    e_2 k();

    ThreeDSecureInfo m();

    interface ThreeDSecureInfo {
        String b();
        String c();
        String f();
    }
}
