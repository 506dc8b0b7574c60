/*
 * Starts the drop-in UI as soon as it is created, using fixed decoded values, then logs what comes
 * back. On a non-OK result it logs the error message. For request code 1 it logs the returned
 * object's d() value, the device data, and a text built by the format helpers. The helpers match
 * those in BraintreePaymentActivity, but they are separate copies, so changing one set does not
 * change the other.
 */
package com.lanratix.braintree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.v.c0;
import com.braintreepayments.api.v.e0;
import com.braintreepayments.api.v.e_2;
import com.braintreepayments.api.v.i_2;
import com.braintreepayments.api.v.l_2;
import com.braintreepayments.api.v.n;
import com.braintreepayments.api.v.q;
import com.braintreepayments.api.v.t;
import com.braintreepayments.api.v.u0;
import com.braintreepayments.api.v.w0;
import com.braintreepayments.api.v.y0;

import app.settings.StringDecoder;

public class TestActivity extends AppCompatActivity{
	/**
	 * Set only by showResult; this class never reads it back.
	 */
	c0 lastResult;

	/**
	 * The first matching type picks the formatter. If none matches, an empty string is logged. The
	 * deviceData argument goes straight to Log.i.
	 */
	private void showResult(c0 result, String deviceData) {
		lastResult = result;
		Log.i(StringDecoder.decode(""), lastResult.d());
		Log.i(StringDecoder.decode(""), deviceData);
		String resultString = "";
		if (lastResult instanceof i_2) {
			resultString = formatCardNonce((i_2) lastResult);
		} else if (lastResult instanceof t) {
			resultString = formatPayPalNonce((t) lastResult);
		} else if (lastResult instanceof l_2) {
			resultString = formatGooglePaymentCardNonce((l_2) lastResult);
		} else if (lastResult instanceof y0) {
			resultString = formatVisaCheckoutNonce((y0) lastResult);
		} else if (lastResult instanceof u0) {
			resultString = formatVenmoAccountNonce((u0) lastResult);
		} else if (lastResult instanceof q) {
			resultString = formatLocalPayment((q) lastResult);
		}

		Log.i(StringDecoder.decode(""), resultString);

	}

	/**
	 * A null address gives a fixed decoded string. Otherwise the nine values are joined with
	 * spaces, and any null value appears as "null".
	 */
	private static String formatAddress(e0 address) {
		if (address == null) {
			return StringDecoder.decode("");
		} else {
			return address.h() + " " + address.k() + " " + address.d() + " " + address.e()
					+ " " + address.i() + " " + address.g() + " " + address.j() + " "
					+ address.c() + " " + address.f();
		}
	}

	/**
	 * There is no null check, so a null address throws NullPointerException.
	 */
	private static String formatVisaCheckoutAddress(w0 visaCheckoutAddress) {
		return visaCheckoutAddress.d() + " " + visaCheckoutAddress.e() + " "
				+ visaCheckoutAddress.j() + " " + visaCheckoutAddress.c() + " "
				+ visaCheckoutAddress.f() + " " + visaCheckoutAddress.h() + " "
				+ visaCheckoutAddress.i() + " " + visaCheckoutAddress.b() + " "
				+ visaCheckoutAddress.g();
	}

	/**
	 * Pairs decoded labels with nine getter values, in the same order as the copy in
	 * BraintreePaymentActivity.
	 */
	public static String formatBinData(e_2 binData) {
		return StringDecoder.decode("") + binData.g()
				+ StringDecoder.decode("") + binData.g() + StringDecoder.decode("") + binData.e()
				+ StringDecoder.decode("") + binData.f() + StringDecoder.decode("") + binData.c()
				+ StringDecoder.decode("") + binData.i() + StringDecoder.decode("") + binData.h()
				+ StringDecoder.decode("") + binData.d() + StringDecoder.decode("") + binData.j();
	}

	/**
	 * m() must be non-null because it is called three times. The bin data follows l() on a new
	 * line.
	 */
	public static String formatCardNonce(i_2 cardNonce) {
		return StringDecoder.decode("") + cardNonce.l() + "\n" + formatBinData(cardNonce.k())
			+ StringDecoder.decode("") + cardNonce.m().c()
			+ StringDecoder.decode("") + cardNonce.m().b()
			+ StringDecoder.decode("") + cardNonce.m().f();
	}

	public static String formatGooglePaymentCardNonce(l_2 googlePaymentCardNonce) {
		return StringDecoder.decode("") + googlePaymentCardNonce.n() + StringDecoder.decode("") + googlePaymentCardNonce.b() + StringDecoder.decode("") + googlePaymentCardNonce.m() + StringDecoder.decode("") + formatAddress(googlePaymentCardNonce.k())
			+ StringDecoder.decode("") + formatAddress(googlePaymentCardNonce.o()) + "\n" + formatBinData(googlePaymentCardNonce.l());
	}

	/**
	 * Both addresses go through formatAddress, so either may be null.
	 */
	public static String formatLocalPayment(q localPayment) {
		return StringDecoder.decode("") + localPayment.m() + StringDecoder.decode("") + localPayment.q() + StringDecoder.decode("") + localPayment.l()
			+ StringDecoder.decode("") + localPayment.o() + StringDecoder.decode("") + localPayment.n() + StringDecoder.decode("") + localPayment.k()
			+ StringDecoder.decode("") + formatAddress(localPayment.j()) + StringDecoder.decode("") + formatAddress(localPayment.p());
	}

	public static String formatPayPalNonce(t payPalNonce) {
		return StringDecoder.decode("") + payPalNonce.n() + StringDecoder.decode("") + payPalNonce.o() + StringDecoder.decode("") + payPalNonce.m()
			+ StringDecoder.decode("") + payPalNonce.q() + StringDecoder.decode("") + payPalNonce.p()
			+ StringDecoder.decode("") + payPalNonce.k() + StringDecoder.decode("") + formatAddress(payPalNonce.j())
			+ StringDecoder.decode("") + formatAddress(payPalNonce.r());
	}

	public static String formatVenmoAccountNonce(u0 venmoAccountNonce) {
		return StringDecoder.decode("") + venmoAccountNonce.j();
	}

	public static String formatVisaCheckoutNonce(y0 visaCheckoutNonce) {
		return StringDecoder.decode("") + visaCheckoutNonce.m().c() + StringDecoder.decode("") + visaCheckoutNonce.m().e()
				+ StringDecoder.decode("") + visaCheckoutNonce.m().d() + StringDecoder.decode("") + visaCheckoutNonce.m().f() + StringDecoder.decode("")
				+ visaCheckoutNonce.m().b() + StringDecoder.decode("") + formatVisaCheckoutAddress(visaCheckoutNonce.j()) + StringDecoder.decode("") + formatVisaCheckoutAddress(visaCheckoutNonce.l())
				+ "\n" + formatBinData(visaCheckoutNonce.k());
	}

	/**
	 * Builds the same shape of request as BraintreePaymentActivity, but every value is a decoded
	 * constant rather than an intent extra, and e and x are set to false instead of true.
	 */
	private DropInRequest buildDropInRequest() {
		n paymentRequest = new n();
		com.google.android.gms.wallet.n.a transactionInfoBuilder = com.google.android.gms.wallet.n.q();
		transactionInfoBuilder.b(StringDecoder.decode(""));
		transactionInfoBuilder.c(StringDecoder.decode(""));
		transactionInfoBuilder.d(3);
		paymentRequest.F(transactionInfoBuilder.a());
		paymentRequest.a(true);
		paymentRequest.b(1);
		paymentRequest.d(false);
		paymentRequest.e(false);
		paymentRequest.x(false);
		paymentRequest.C(false);
		paymentRequest.p(StringDecoder.decode(""));

		DropInRequest dropInRequest = new DropInRequest();
		dropInRequest.a(StringDecoder.decode(""));
		dropInRequest.b(StringDecoder.decode(""));
		dropInRequest.c(true);
		dropInRequest.o(true);
		dropInRequest.j(paymentRequest);

		return dropInRequest;
	}

	public void launchDropIn() {
		DropInRequest dropInRequest = buildDropInRequest();
		// No setClass here, so the drop-in activity chosen by h(this) runs instead of
		// GooglePayDropInActivity.
		startActivityForResult(dropInRequest.h(this), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-OK result includes cancellation. With no data, error is null and the log shows
		// "null".
		if (resultCode != Activity.RESULT_OK) {
			Exception error = data != null ? (Exception) data.getSerializableExtra(StringDecoder.decode("")) : null;
			Log.i(StringDecoder.decode(""), StringDecoder.decode("") + (error != null ? error.getMessage() : null));
			return;
		}

		switch (requestCode) {
			case 1:
				// Assumes both data and the Parcelable are present; if either were null, this
				// would throw NullPointerException.
				com.braintreepayments.api.dropin.a dropInResult = data.getParcelableExtra(StringDecoder.decode(""));
				showResult(dropInResult.c(), dropInResult.b());
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, including recreation with a saved state, so each one starts a
		// new drop-in.
		launchDropIn();
	}
}
