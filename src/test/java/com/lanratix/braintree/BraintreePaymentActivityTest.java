package com.lanratix.braintree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.l.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// The payment activities over the drop-in stand-in. Their extra names are hidden strings, all "", so every extra
// they read is the one value the intent carries under "".
@RunWith(RobolectricTestRunner.class)
public class BraintreePaymentActivityTest {

    private static Intent startedForResult(Activity activity, int requestCode) {
        // This takes the request off the queue, so a second call in one test sees the next one. If
        // none was started, started is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void paymentRunsTheGooglePayDropInAndEndsWithIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BraintreePaymentActivity.class)
                .putExtra("", "sandbox_token");
        Activity payment = Robolectric.buildActivity(BraintreePaymentActivity.class, intent).setup().get();

        // The payment activity starts the drop-in with request code 1 as soon as it is set up.
        Intent dropInIntent = startedForResult(payment, 1);
        assertEquals(GooglePayDropInActivity.class.getName(), dropInIntent.getComponent().getClassName());
        // The request travels under the library's own readable extra name, unlike the activity's
        // extras.
        DropInRequest request = dropInIntent.getParcelableExtra("com.braintreepayments.api.dropin.REQUEST");
        assertTrue(request.k());

        // the drop-in gets its configuration, the user picks Google Pay: it hands that back to the payment activity
        GooglePayDropInActivity dropIn = Robolectric.buildActivity(GooglePayDropInActivity.class, dropInIntent)
                .setup().get();
        // Lets the drop-in's configuration load before a payment method is picked.
        shadowOf(Looper.getMainLooper()).idle();
        dropIn.r(a.GOOGLE_PAYMENT);
        assertTrue(dropIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dropIn).getResultCode());
        // This intent goes back to the payment activity as the drop-in's answer.
        Intent dropInResult = shadowOf(dropIn).getResultIntent();

        // the success flag and the token share the key "", so the flag reads false and the activity stays open
        shadowOf(payment).receiveResult(dropInIntent, Activity.RESULT_OK, dropInResult);
        assertFalse(payment.isFinishing());

        // a drop-in that ends unpaid ends the payment without a result
        shadowOf(payment).receiveResult(dropInIntent, Activity.RESULT_CANCELED, null);
        // A cancel with no data intent finishes the payment.
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    @Test
    public void testActivityRunsTheDropInAndLogsItsError() {
        // setupActivity runs it through onCreate, where it starts the drop-in.
        Activity test = Robolectric.setupActivity(TestActivity.class);
        Intent dropInIntent = startedForResult(test, 1);
        assertEquals(DropInActivity.class.getName(), dropInIntent.getComponent().getClassName());

        // its authorization is blank: the drop-in ends with an error, which the harness only logs
        DropInActivity dropIn = Robolectric.buildActivity(DropInActivity.class, dropInIntent).setup().get();
        assertTrue(dropIn.isFinishing());
        // RESULT_FIRST_USER is the code the drop-in ends with on its error.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(dropIn).getResultCode());
        shadowOf(test).receiveResult(dropInIntent, Activity.RESULT_FIRST_USER, shadowOf(dropIn).getResultIntent());
        // The error is only logged, so the test activity stays open.
        assertFalse(test.isFinishing());
    }
}
