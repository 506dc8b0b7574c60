/*
 * Runs a payment flow for whoever starts this activity. onCreate calls launchDropIn, which reads
 * the merchant name, client token, currency code and transaction id from the launching intent,
 * builds a DropInRequest, and starts GooglePayDropInActivity for request code 1. onActivityResult
 * handles two cases. If a Parcelable comes back, it returns that Parcelable with the merchant name
 * and client token, then finishes. If no Parcelable comes back, the activity stays open and
 * creates braintreeClient, so the listener methods g and d can finish the flow later. The
 * merchantName and clientToken fields are set once by buildDropInRequest; the request builder and
 * every result intent read them.
 */
package com.lanratix.braintree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.u.b;
import com.braintreepayments.api.u.c_2;
import com.braintreepayments.api.u.e_2;
import com.braintreepayments.api.u.f_2;
import com.braintreepayments.api.u.g_2;
import com.braintreepayments.api.u.l_2;
import com.braintreepayments.api.v.c0;
import com.braintreepayments.api.v.e0;
import com.braintreepayments.api.v.i_2;
import com.braintreepayments.api.v.k_2;
import com.braintreepayments.api.v.n;
import com.braintreepayments.api.v.q;
import com.braintreepayments.api.v.t;
import com.braintreepayments.api.v.u0;
import com.braintreepayments.api.v.w0;
import com.braintreepayments.api.v.y0;

import app.settings.StringDecoder;
import com.lanratix.ss.R;

public class BraintreePaymentActivity extends AppCompatActivity implements g_2, l_2, b,
		c_2, e_2 {

	/**
	 * Result-intent keys are built by StringDecoder when the class loads. Callers must read the
	 * extras through these same constants, not through literal strings.
	 */
	public static final String EXTRA_DROP_IN_RESULT = StringDecoder.decode("");
	public static final String EXTRA_CLIENT_TOKEN_RESULT = StringDecoder.decode("");
	public static final String EXTRA_MERCHANT_NAME_RESULT = StringDecoder.decode("");



	public static final String EXTRA_PAYMENT_METHOD_RESULT = StringDecoder.decode("");


	/**
	 * This key is used both ways: onActivityResult reads it from the child's result, and d writes
	 * it into this activity's own result.
	 */
	public static final String EXTRA_DEVICE_DATA = StringDecoder.decode("");

	/**
	 * Private keys for the extras read from the launching intent in buildDropInRequest and
	 * buildPaymentRequest.
	 */
	private static final String EXTRA_MERCHANT_NAME = StringDecoder.decode("");
	private static final String EXTRA_TRANSACTION_ID = StringDecoder.decode("");
	private static final String EXTRA_CLIENT_TOKEN = StringDecoder.decode("");
	private static final String EXTRA_CURRENCY_CODE = StringDecoder.decode("");

	/**
	 * Stays null until onActivityResult reaches its no-Parcelable branch with the success flag set
	 * and V0 does not throw. Method g passes it on as is.
	 */
	private com.braintreepayments.api.a braintreeClient;
	private String clientToken;
	private String merchantName;
	private String currencyCode;
	/**
	 * Assigned only in the no-Parcelable branch of onActivityResult. If that branch never ran, d
	 * puts null here.
	 */
	private String deviceData;
	private c0 lastPaymentMethod;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_braintree);
		// Without an intent there are no extras to build the request from, so the activity closes
		// at once.
		if (getIntent() == null) {
			finish();
			return;
		}
		launchDropIn();
	}

	/**
	 * Stores the value, then picks a formatter by runtime type. The checks run in order, so an
	 * object matching several types goes to the first one. An object matching none is only stored.
	 */
	private void handlePaymentMethod(c0 paymentMethodNonce, String deviceData) {
		lastPaymentMethod = paymentMethodNonce;
		if (paymentMethodNonce instanceof i_2) {
			formatCardNonce((i_2) paymentMethodNonce);
		} else if (paymentMethodNonce instanceof t) {
			formatPayPalNonce((t) paymentMethodNonce);
		} else if (paymentMethodNonce instanceof com.braintreepayments.api.v.l_2) {
			formatGooglePaymentCardNonce((com.braintreepayments.api.v.l_2) paymentMethodNonce);
		} else if (paymentMethodNonce instanceof y0) {
			formatVisaCheckoutNonce((y0) paymentMethodNonce);
		} else if (paymentMethodNonce instanceof u0) {
			formatVenmoAccountNonce((u0) paymentMethodNonce);
		} else if (paymentMethodNonce instanceof q) {
			formatLocalPayment((q) paymentMethodNonce);
		}
	}

	/**
	 * A null address gives a fixed decoded string. Otherwise the nine getter values are joined
	 * with single spaces, and any null getter shows up as the text "null" through string
	 * concatenation.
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
	 * Unlike formatAddress, this has no null check, so callers must pass a non-null address or get
	 * a NullPointerException.
	 */
	private static String formatVisaCheckoutAddress(w0 visaCheckoutAddress) {
		return visaCheckoutAddress.d() + " " + visaCheckoutAddress.e() + " "
				+ visaCheckoutAddress.j() + " " + visaCheckoutAddress.c() + " "
				+ visaCheckoutAddress.f() + " " + visaCheckoutAddress.h() + " "
				+ visaCheckoutAddress.i() + " " + visaCheckoutAddress.b() + " "
				+ visaCheckoutAddress.g();
	}

	/**
	 * Alternates decoded labels with nine getter values, all joined by plain string concatenation.
	 */
	public static String formatBinData(com.braintreepayments.api.v.e_2 binData) {
		return StringDecoder.decode("") + binData.g()
				+ StringDecoder.decode("") + binData.g() + StringDecoder.decode("") + binData.e()
				+ StringDecoder.decode("") + binData.f() + StringDecoder.decode("") + binData.c()
				+ StringDecoder.decode("") + binData.i() + StringDecoder.decode("") + binData.h()
				+ StringDecoder.decode("") + binData.d() + StringDecoder.decode("") + binData.j();
	}

	/**
	 * Calls m() three times, so m() must return non-null. The bin data starts on a new line after
	 * l().
	 */
	public static String formatCardNonce(i_2 cardNonce) {
		return StringDecoder.decode("") + cardNonce.l() + "\n" + formatBinData(cardNonce.k())
			+ StringDecoder.decode("") + cardNonce.m().c()
			+ StringDecoder.decode("") + cardNonce.m().b()
			+ StringDecoder.decode("") + cardNonce.m().f();
	}

	public static String formatGooglePaymentCardNonce(com.braintreepayments.api.v.l_2 googlePaymentCardNonce) {
		return StringDecoder.decode("") + googlePaymentCardNonce.n() + StringDecoder.decode("") + googlePaymentCardNonce.b() + StringDecoder.decode("") + googlePaymentCardNonce.m() + StringDecoder.decode("") + formatAddress(googlePaymentCardNonce.k())
			+ StringDecoder.decode("") + formatAddress(googlePaymentCardNonce.o()) + "\n" + formatBinData(googlePaymentCardNonce.l());
	}

	/**
	 * Both addresses go through formatAddress, so either one may be null.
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
	 * Must run after buildDropInRequest has set merchantName and clientToken. Called earlier, the
	 * transaction builder would receive nulls. Method g calls it again later with the same intent,
	 * which rebuilds an equal request.
	 */
	private n buildPaymentRequest(Intent intent) {
		String transactionId = intent.getStringExtra(EXTRA_TRANSACTION_ID);
		n paymentRequest = new n();
		com.google.android.gms.wallet.n.a transactionInfoBuilder = com.google.android.gms.wallet.n.q();
		transactionInfoBuilder.b(merchantName);
		transactionInfoBuilder.c(clientToken);
		transactionInfoBuilder.d(3);
		paymentRequest.F(transactionInfoBuilder.a());
		paymentRequest.a(true);
		paymentRequest.b(1);
		paymentRequest.d(false);
		paymentRequest.e(true);
		paymentRequest.x(true);
		paymentRequest.C(false);
		paymentRequest.p(transactionId);
		return paymentRequest;
	}

	/**
	 * Assigns the three fields as a side effect before buildPaymentRequest reads them, which is
	 * why j() is called last.
	 */
	private DropInRequest buildDropInRequest() {
		Intent intent = getIntent();
		merchantName = intent.getStringExtra(EXTRA_MERCHANT_NAME);
		clientToken = intent.getStringExtra(EXTRA_CLIENT_TOKEN);
		currencyCode = intent.getStringExtra(EXTRA_CURRENCY_CODE);
		DropInRequest dropInRequest = new DropInRequest();
		dropInRequest.a(clientToken);
		dropInRequest.b(currencyCode);
		dropInRequest.c(true);
		dropInRequest.o(true);
		dropInRequest.j(buildPaymentRequest(intent));

		return dropInRequest;
	}

	public void launchDropIn() {
		DropInRequest dropInRequest = buildDropInRequest();
		// setClass keeps the intent that h(this) builds, with its extras, but sends it to
		// GooglePayDropInActivity instead of the class h chose.
		startActivityForResult(dropInRequest.h(this).setClass(this,
				GooglePayDropInActivity.class), 1);
	}

	/**
	 * Returns RESULT_OK with the received object, the merchant name, the client token and
	 * deviceData, then closes this activity.
	 */
	@Override
	public void d(c0 paymentMethodNonce) {
		setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PAYMENT_METHOD_RESULT, paymentMethodNonce).putExtra(EXTRA_MERCHANT_NAME_RESULT, merchantName).putExtra(EXTRA_CLIENT_TOKEN_RESULT, clientToken).putExtra(EXTRA_DEVICE_DATA, deviceData));
		finish();
	}

	/**
	 * Acts only when configuration.h().f(this) is true. The callback ignores its Boolean and
	 * always sends a freshly built request through braintreeClient.
	 */
	@Override
	public void g(k_2 configuration) {
		if (configuration.h().f(this)) {
			com.braintreepayments.api.f_2.j(braintreeClient, new f_2<Boolean>() {
				@Override
				public void a(Boolean result) {
					com.braintreepayments.api.f_2.m(braintreeClient, buildPaymentRequest(getIntent()));
				}
			});
		}
	}

	/**
	 * Closes without calling setResult, so the caller sees the Android default of RESULT_CANCELED.
	 */
	@Override
	public void p(int requestCode) {
		finish();
	}

	/**
	 * The error is dropped and no result is set, so the caller gets RESULT_CANCELED just as when
	 * the user cancels.
	 */
	@Override
	public void h(Exception error) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:
				// A non-OK result or missing data falls through to finish() with no setResult,
				// giving the caller RESULT_CANCELED.
				if (resultCode == Activity.RESULT_OK && data != null) {
					com.braintreepayments.api.dropin.a dropInResult = data.getParcelableExtra(StringDecoder.decode(""));
					if (dropInResult != null) {
						if (dropInResult.c() != null) {
							final c0 paymentMethodNonce = dropInResult.c();
							handlePaymentMethod(paymentMethodNonce, dropInResult.b());
						}

						// This is built even when c() was null, so the caller always receives the
						// Parcelable in this branch.
						Intent resultIntent = new Intent();
						resultIntent.putExtra(EXTRA_DROP_IN_RESULT, dropInResult);
						resultIntent.putExtra(EXTRA_MERCHANT_NAME_RESULT, merchantName);
						resultIntent.putExtra(EXTRA_CLIENT_TOKEN_RESULT, clientToken);
						setResult(Activity.RESULT_OK, resultIntent);
					} else {
						// This branch is reached when the child result carries no Parcelable,
						// which is what GooglePayDropInActivity returns for Google Pay.
						boolean succeeded = data.getBooleanExtra(StringDecoder.decode(""), false);
						deviceData = data.getStringExtra(EXTRA_DEVICE_DATA);
						if (succeeded) {
							try {
								// The client is created only if the flag is true. A thrown
								// exception leaves braintreeClient null, and the activity still
								// stays open.
								braintreeClient = com.braintreepayments.api.a.V0(this, currencyCode);
							} catch (com.braintreepayments.api.s.n e) {
							}
						}
						// the activity stays open here
						return;
					}
				}
				// Reached after the Parcelable branch, or when the result was not OK.
				finish();
				break;
			default:
				break;
		}
	}

}
