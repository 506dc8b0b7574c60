// Stands in for Google sign-in's account (play-services-auth GoogleSignInAccount): the signed-in user's details,
// under the member names the app calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private Account account;
    private String displayName;
    private String id;
    private String idToken;
    private String email;
    private String serverAuthCode;
    private String givenName;
    private Uri photoUrl;
    private String familyName;
    private boolean expired;

    public Account i() {
        return account;
    }

    public String n() {
        return displayName;
    }

    public String p() {
        return id;
    }

    public String q() {
        return idToken;
    }

    public String o() {
        return email;
    }

    public String r() {
        return serverAuthCode;
    }

    public String v() {
        return givenName;
    }

    public Uri w() {
        return photoUrl;
    }

    public String G() {
        return familyName;
    }

    /** Whether the sign-in has expired. */
    public boolean H() {
        return expired;
    }
}
