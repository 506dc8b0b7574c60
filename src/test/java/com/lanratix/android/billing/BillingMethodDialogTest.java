/*
 * Shows a fresh BottomSheet in a bare AppCompatActivity and clicks its two payment buttons in
 * turn, one sheet per click. The show helper flushes the main looper so the dialog exists before
 * it is returned. Each click is followed by another idle, so dismissal and fragment removal have
 * run before the assertions. The two picked methods are compared only with each other, because
 * their values are not fixed here.
 */
package com.lanratix.android.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lanratix.android.connect.BottomSheet;
import com.lanratix.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The payment method sheet as the remove-ads dialog shows it (ConnectFragment.showRemoveAdsDialog): a BottomSheet
// whose dialog records the method picked, then closes.
@RunWith(RobolectricTestRunner.class)
public class BillingMethodDialogTest {

    private static BillingMethodDialog show(AppCompatActivity activity) {
        BottomSheet sheet = new BottomSheet();
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog stays null until the fragment has created its dialog, which is why the idle
        // comes first.
        return (BillingMethodDialog) sheet.getDialog();
    }

    @Test
    public void eachButtonRecordsItsMethodAndClosesTheSheet() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        BillingMethodDialog dialog = show(activity);
        assertTrue(dialog.isShowing());
        // A fresh sheet has no pick yet.
        assertNull(dialog.getSelectedMethod());

        dialog.findViewById(R.id.googlePayButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        String googlePay = dialog.getSelectedMethod();
        assertTrue(googlePay != null && !googlePay.isEmpty());
        // The tag is free again, so the next show can reuse "sheet".
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sheet"));

        // A new sheet is needed because the first one was dismissed and removed.
        BillingMethodDialog other = show(activity);
        other.findViewById(R.id.btn_buy_with_others).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.isShowing());
        assertNotEquals(googlePay, other.getSelectedMethod());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sheet"));
    }
}
