// Stand-in for Braintree's BraintreeListener, the listeners' common marker (obfuscated u.e_2), called members only.
package com.braintreepayments.api.u;

public interface e_2 {
}
