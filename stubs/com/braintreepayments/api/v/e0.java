// Stand-in for Braintree's PostalAddress (obfuscated v.e0), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface e0 {
    String c();
    String d();
    String e();
    String f();
    String g();
    String h();
    String i();
    String j();
    String k();
}
