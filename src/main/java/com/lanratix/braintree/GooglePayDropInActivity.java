/*
 * Subclass of DropInActivity that reaches into its superclass by reflection. When g receives a
 * configuration, it may collect a string through e_2.b, storing it both locally and in an
 * inherited field. It then calls an inherited one-boolean method with true or false, depending on
 * D.k(). Method r resets an inherited ViewSwitcher to child 0. For GOOGLE_PAYMENT, r finishes with
 * a success flag and the collected string instead of handing the type to the superclass.
 */
package com.lanratix.braintree;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ViewSwitcher;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.e_2;
import com.braintreepayments.api.u.f_2;
import com.braintreepayments.api.v.k_2;

import app.settings.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GooglePayDropInActivity extends DropInActivity {

	public static final String EXTRA_GOOGLE_PAY_SUCCESS = StringDecoder.decode("");
	public static final String EXTRA_GOOGLE_PAY_TOKEN = StringDecoder.decode("");

	private String deviceData;

	@Override
	public void g(k_2 configuration) {
		F = configuration;

		// Any reflective failure is printed and skips every later step, so the update method may
		// never be called.
		try {
			Method collectDeviceDataMethod = D.getClass().getDeclaredMethod(StringDecoder.decode(""));
			collectDeviceDataMethod.setAccessible(true);
			boolean collectDeviceData = (Boolean) collectDeviceDataMethod.invoke(D);

			Field deviceDataField = getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
			deviceDataField.setAccessible(true);
			String currentDeviceData = (String) deviceDataField.get(this);

			// Collects only when the flag is true and the inherited field is still empty, so an
			// existing value is never replaced.
			if (collectDeviceData && TextUtils.isEmpty(currentDeviceData)) {
				e_2.b(E, new f_2<String>() {
					@Override
					public void a(String result) {
						try {
							deviceData = result;
							deviceDataField.set(GooglePayDropInActivity.this, result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			Method updateMethod = getClass().getSuperclass().getDeclaredMethod(StringDecoder.decode(""), boolean.class);
			updateMethod.setAccessible(true);

			if (D.k()) {
				// The callback always passes true, whatever hasGooglePayment holds.
				com.braintreepayments.api.f_2.j(E, new f_2<Boolean>() {
					@Override
					public void a(Boolean hasGooglePayment) {
						try {
							updateMethod.invoke(GooglePayDropInActivity.this, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				try {
					updateMethod.invoke(GooglePayDropInActivity.this, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void r(com.braintreepayments.api.dropin.l.a type) {
		try {
			Field viewSwitcherField = getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
			viewSwitcherField.setAccessible(true);
			Method method = ViewSwitcher.class.getMethod(StringDecoder.decode(""), int.class);
			method.setAccessible(true);
			method.invoke(viewSwitcherField.get(this), 0);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		if (type == com.braintreepayments.api.dropin.l.a.GOOGLE_PAYMENT) {
			// deviceData is null if the collection callback has not run yet. The result carries no
			// Parcelable, so BraintreePaymentActivity takes its no-Parcelable branch.
			setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_GOOGLE_PAY_SUCCESS, true).putExtra(EXTRA_GOOGLE_PAY_TOKEN, deviceData));
			finish();
		} else {
			super.r(type);
		}
	}

}
