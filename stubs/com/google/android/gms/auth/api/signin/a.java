// Stand-in for Google Sign-In's GoogleSignIn (obfuscated signin.a): a(context, options) gives the
// client, b(context) the signed-in account, c(intent) the result of the sign-in screen. There is no
// Google account here: no account is signed in and a sign-in fails, unless a test sets one with
// setSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a {
    private static GoogleSignInAccount account;

    public static synchronized void setSignedInAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    static synchronized void signOut() {
        account = null;
    }

    public static b a(Context context, GoogleSignInOptions options) {
        return new b();
    }

    public static synchronized GoogleSignInAccount b(Context context) {
        return account;
    }

    /** The sign-in screen's result: the account set by a test, or a failure (status 12501, cancelled). */
    public static synchronized Task<GoogleSignInAccount> c(Intent data) {
        // The intent is ignored; the SDK reads the account or the error from it.
        if (account != null) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(new Status(12501)));
    }
}
