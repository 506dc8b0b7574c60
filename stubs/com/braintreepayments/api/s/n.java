// Stand-in for Braintree's InvalidArgumentException (obfuscated s.n): the authorization can't be used.
package com.braintreepayments.api.s;

public class n extends Exception {
    public n(String message) {
        super(message);
    }
}
