// Stand-in for Braintree's VisaCheckoutAddress (obfuscated v.w0), called members only; the stand-in drop-in makes none.
package com.braintreepayments.api.v;

public interface w0 {
    String b();
    String c();
    String d();
    String e();
    String f();
    String g();
    String h();
    String i();
    String j();
}
