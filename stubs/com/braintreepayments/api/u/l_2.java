// Stand-in for Braintree's ConfigurationListener (obfuscated u.l_2), called members only.
package com.braintreepayments.api.u;

import com.braintreepayments.api.v.k_2;

public interface l_2 {
    void g(k_2 configuration);
}
