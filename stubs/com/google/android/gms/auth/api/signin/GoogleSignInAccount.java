// Stands in for Google sign-in's account (play-services-auth GoogleSignInAccount): the signed-in user's details,
// under the member names the app calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {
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

    /** An account as a test signs it in (a.setSignedInAccount). */
    public static GoogleSignInAccount of(String id, String email, String displayName) {
        GoogleSignInAccount a = new GoogleSignInAccount();
        a.id = id;
        a.email = email;
        a.displayName = displayName;
        return a;
    }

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
        // Here this is only a stored flag: an account made by of stays false, and only a parcel
        // can set it. The Play services account instead works expiry out from its expiration time
        // against the clock.
        return expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
        dest.writeString(displayName);
        dest.writeString(id);
        dest.writeString(idToken);
        dest.writeString(email);
        dest.writeString(serverAuthCode);
        dest.writeString(givenName);
        dest.writeParcelable(photoUrl, flags);
        dest.writeString(familyName);
        dest.writeInt(expired ? 1 : 0);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            GoogleSignInAccount a = new GoogleSignInAccount();
            a.account = in.readParcelable(Account.class.getClassLoader());
            a.displayName = in.readString();
            a.id = in.readString();
            a.idToken = in.readString();
            a.email = in.readString();
            a.serverAuthCode = in.readString();
            a.givenName = in.readString();
            a.photoUrl = in.readParcelable(Uri.class.getClassLoader());
            a.familyName = in.readString();
            a.expired = in.readInt() != 0;
            return a;
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
