// Stand-in for Braintree Drop-in's DropInResult (obfuscated dropin.a), called members only:
// b() is the device data, c() the payment method nonce. It travels in result intents.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.v.c0;

public class a implements Parcelable {
    private final String deviceData;
    private final c0 nonce;

    public a(String deviceData, c0 nonce) {
        this.deviceData = deviceData;
        this.nonce = nonce;
    }

    public String b() {
        return deviceData;
    }

    public c0 c() {
        return nonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceData);
        dest.writeParcelable(nonce, flags);
    }

    public static final Creator<a> CREATOR = new Creator<a>() {
        @Override
        public a createFromParcel(Parcel in) {
            return new a(in.readString(), in.readParcelable(c0.class.getClassLoader()));
        }

        @Override
        public a[] newArray(int size) {
            return new a[size];
        }
    };
}
