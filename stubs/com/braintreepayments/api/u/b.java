// Stand-in for Braintree's BraintreeCancelListener (obfuscated u.b), called members only.
package com.braintreepayments.api.u;

public interface b {
    void p(int requestCode);
}
