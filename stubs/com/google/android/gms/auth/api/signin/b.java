// Stand-in for Google Sign-In's GoogleSignInClient (obfuscated signin.b): u() is the sign-in
// screen's intent, w() signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent u() {
        // Unlike the SDK's intent, this one carries none of the client's options.
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> w() {
        a.signOut();
        return Tasks.forResult(null);
    }
}
