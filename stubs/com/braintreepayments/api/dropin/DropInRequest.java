// Stand-in for Braintree Drop-in's DropInRequest, called members only: a(amount), b(authorization), c(collect
// device data), o(vault manager), j(Google Pay request), k() whether Google Pay is asked for, h(context) the
// drop-in screen's intent (DropInActivity), which carries the request.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.v.n;

public class DropInRequest implements Parcelable {
    static final String EXTRA_REQUEST = "com.braintreepayments.api.dropin.REQUEST";

    String amount;
    String authorization;
    boolean collectDeviceData;
    boolean vaultManager;
    private boolean googlePayment;

    public DropInRequest() {
    }

    public DropInRequest a(String amount) {
        this.amount = amount;
        return this;
    }

    public DropInRequest b(String authorization) {
        this.authorization = authorization;
        return this;
    }

    public DropInRequest c(boolean collectDeviceData) {
        this.collectDeviceData = collectDeviceData;
        return this;
    }

    public DropInRequest o(boolean vaultManager) {
        this.vaultManager = vaultManager;
        return this;
    }

    public DropInRequest j(n googlePaymentRequest) {
        // Only whether a request came is kept; Braintree's request keeps the Google Pay request
        // itself.
        googlePayment = googlePaymentRequest != null;
        return this;
    }

    public boolean k() {
        return googlePayment;
    }

    public Intent h(Context context) {
        return new Intent(context, DropInActivity.class).putExtra(EXTRA_REQUEST, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The Google Pay request stays with the app; the drop-in screen only needs to know it was made.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(authorization);
        dest.writeInt(collectDeviceData ? 1 : 0);
        dest.writeInt(vaultManager ? 1 : 0);
        dest.writeInt(googlePayment ? 1 : 0);
    }

    public static final Creator<DropInRequest> CREATOR = new Creator<DropInRequest>() {
        @Override
        public DropInRequest createFromParcel(Parcel in) {
            DropInRequest request = new DropInRequest().a(in.readString()).b(in.readString());
            request.collectDeviceData = in.readInt() != 0;
            request.vaultManager = in.readInt() != 0;
            request.googlePayment = in.readInt() != 0;
            return request;
        }

        @Override
        public DropInRequest[] newArray(int size) {
            return new DropInRequest[size];
        }
    };
}
