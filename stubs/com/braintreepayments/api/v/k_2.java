// Stand-in for Braintree's Configuration (obfuscated v.k_2), called members only: h() is the Google Pay part,
// whose f(context) tells whether Google Pay may be used. Google Pay can't be had here, so it is off.
package com.braintreepayments.api.v;

import android.content.Context;

public class k_2 {
    private final GooglePayment googlePayment = new GooglePayment(false);

    public GooglePayment h() {
        return googlePayment;
    }

    public static class GooglePayment {
        private final boolean enabled;

        GooglePayment(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean f(Context context) {
            return enabled;
        }
    }
}
