// Stand-in for Braintree Drop-in's DropInActivity, called members only: D is the request, E the BraintreeFragment,
// F the configuration; g(configuration) arrives once the fragment has it, r(type) is the payment method the user
// picked. No payment can be taken here: a picked method ends the drop-in unpaid (RESULT_CANCELED), and a request
// without a usable authorization ends it with the error (RESULT_FIRST_USER, EXTRA_ERROR).
package com.braintreepayments.api.dropin;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.s.n;
import com.braintreepayments.api.u.l_2;
import com.braintreepayments.api.v.k_2;

public class DropInActivity extends AppCompatActivity implements l_2 {
    public static final String EXTRA_ERROR = "com.braintreepayments.api.dropin.EXTRA_ERROR";

    protected DropInRequest D;
    protected com.braintreepayments.api.a E;
    protected k_2 F;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D = getIntent().getParcelableExtra(DropInRequest.EXTRA_REQUEST);
        try {
            E = com.braintreepayments.api.a.V0(this, D == null ? null : D.authorization);
        } catch (n e) {
            setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR, e));
            finish();
        }
    }

    @Override
    public void g(k_2 configuration) {
        F = configuration;
    }

    public void r(com.braintreepayments.api.dropin.l.a type) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
