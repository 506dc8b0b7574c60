// Stand-in for Braintree's BraintreeFragment (obfuscated api.a), called members only: V0(activity, authorization)
// attaches it to the activity and then hands the activity the configuration (u.l_2.g). There is no Braintree
// gateway here: the configuration is the local one, with Google Pay off.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.s.n;
import com.braintreepayments.api.u.c_2;
import com.braintreepayments.api.u.l_2;
import com.braintreepayments.api.v.k_2;

public class a {
    final AppCompatActivity activity;
    final String authorization;
    final k_2 configuration = new k_2();
    final Handler handler = new Handler(Looper.getMainLooper());

    private a(AppCompatActivity activity, String authorization) {
        this.activity = activity;
        this.authorization = authorization;
    }

    public static a V0(AppCompatActivity activity, String authorization) throws n {
        // Only an empty authorization is refused; Braintree also refuses one it cannot parse.
        if (TextUtils.isEmpty(authorization)) throw new n("no authorization");
        a fragment = new a(activity, authorization);
        fragment.handler.post(() -> {
            if (activity instanceof l_2 && !activity.isFinishing()) ((l_2) activity).g(fragment.configuration);
        });
        return fragment;
    }

    void postError(Exception error) {
        handler.post(() -> {
            if (activity instanceof c_2) ((c_2) activity).h(error);
        });
    }
}
