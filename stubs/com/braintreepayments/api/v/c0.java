// Stand-in for Braintree's PaymentMethodNonce (obfuscated v.c0), called members only: d() is the
// nonce string. It travels in result intents as a Parcelable.
package com.braintreepayments.api.v;

import android.os.Parcel;
import android.os.Parcelable;

public class c0 implements Parcelable {
    private final String nonce;

    public c0(String nonce) {
        this.nonce = nonce;
    }

    public String d() {
        return nonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce);
    }

    public static final Creator<c0> CREATOR = new Creator<c0>() {
        @Override
        public c0 createFromParcel(Parcel in) {
            return new c0(in.readString());
        }

        @Override
        public c0[] newArray(int size) {
            return new c0[size];
        }
    };
}
