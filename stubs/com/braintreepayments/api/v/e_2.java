// Stand-in for Braintree's BinData (obfuscated v.e_2), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface e_2 {
    String c();
    String d();
    String e();
    String f();
    String g();
    String h();
    String i();
    String j();
}
