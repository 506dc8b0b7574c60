// Stand-in for Braintree's DataCollector (obfuscated api.e_2), called members only: b collects the device data
// for a payment, a JSON object with a fresh correlation id.
package com.braintreepayments.api;

import com.braintreepayments.api.u.f_2;

import java.util.UUID;

public class e_2 {
    public static void b(a fragment, f_2<String> listener) {
        // Only a random correlation id; Braintree's device data can carry more fields.
        String data = "{\"correlation_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        fragment.handler.post(() -> listener.a(data));
    }
}
