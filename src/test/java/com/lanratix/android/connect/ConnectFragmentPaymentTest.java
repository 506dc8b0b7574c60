package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.braintreepayments.api.v.c0;
import com.github.shadowsocks.database.KeyValuePair;
import com.github.shadowsocks.database.PrivateDatabase;
import com.lanratix.android.AppBoot;
import com.lanratix.braintree.BraintreePaymentActivity;
import com.lanratix.ss.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.network.ApiClient;
import app.settings.Settings;

// Remove ads and payments on the main screen, booted as a phone starts it, against the backend and billing stand-ins.
// Settings' keys are hidden strings, all "", so the config, the premium flag and the other values share one slot.
@RunWith(RobolectricTestRunner.class)
public class ConnectFragmentPaymentTest {
    @ClassRule
    public static final AppBoot.BackendRule backend = new AppBoot.BackendRule();

    @After
    public void tearDown() {
        // The owned purchases are static, so each test starts with none.
        BillingClient.setOwnedPurchases(Collections.emptyList());
    }

    private static ConnectFragment connect(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConnectFragment) return (ConnectFragment) f;
        }
        throw new AssertionError("no ConnectFragment");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the screen until the shared "" slot has kept its value for a second: its background work is done.
    private static void settle() throws InterruptedException {
        // The starting value differs from a null read, so the first poll starts the one-second
        // count.
        String[] last = {""};
        long[] since = {System.currentTimeMillis()};
        assertTrue(AppBoot.runUntil(() -> {
            KeyValuePair pair = PrivateDatabase.Companion.b().get("");
            // An absent pair reads as null, unlike any stored entry, so the slot appearing or
            // vanishing also counts as a change.
            String now = pair == null ? null : pair.f() + pair.a() + pair.c();
            if (!java.util.Objects.equals(now, last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // Wall-clock time, not Robolectric's: the slot must stay unchanged for over 1000 ms,
            // and the whole wait may take up to 20 seconds.
            return System.currentTimeMillis() - since[0] > 1000;
        }, 20_000));
    }

    @Test
    public void removeAdsWithBillingUnpaidEndsOnTheMethodSheetAndLeavesTheUserUnpaid() throws Exception {
        Activity main = AppBoot.bootToNextActivity().get();
        ConnectFragment connect = connect(main);
        settle();
        assertTrue(connect.billingClient.queryPurchases().isEmpty());

        // the screen's background work has written its values over the config (one "" slot); the config is
        // fetched again, then the user taps the remove-ads button
        ApiClient.getInstance().fetchConfig(Settings.getInstance().getRoutes(), true, true);
        main.findViewById(R.id.fl_remove_ad).performClick();
        // The latest dialog is the remove-ads prompt opened by the click.
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // the method sheet; its methods are not the hidden "" its dismiss listener asks for, so either one only
        // closes the sheet: no Play purchase, no web page
        BottomSheet sheet = (BottomSheet) connect.getChildFragmentManager().findFragmentByTag("");
        sheet.getDialog().findViewById(R.id.googlePayButton).performClick();
        idle();
        assertNull(connect.getChildFragmentManager().findFragmentByTag(""));
        // No activity started: neither a Play purchase flow nor a web page.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(connect.billingClient.queryPurchases().isEmpty());
        assertFalse(Settings.getInstance().needsUpdate());
        assertFalse(main.findViewById(R.id.iv_remove_ad).isActivated());
    }

    @Test
    public void anOwnedPurchaseIsReportedToTheBackendWhichLeavesItUnconsumedAndTheFlagItWritesIsOverwritten()
            throws Exception {
        // the test's own purchase of the app's product, whose id is a hidden string, ""
        Purchase owned = new Purchase("{}", "sig", Collections.singletonList(""), Purchase.PurchaseState.PURCHASED,
                "token-1");
        BillingClient.setOwnedPurchases(Collections.singletonList(owned));
        Activity main = AppBoot.bootToNextActivity().get();
        ConnectFragment connect = connect(main);

        // Waits until the purchase report has reached the backend before settling; otherwise
        // settle could end before it is sent.
        assertTrue(AppBoot.runUntil(() -> backend.get().answered("/purchases") > 0, 10_000));
        settle();
        // the backend answers "unpaid", not the hidden "" consume action: the purchase stays owned
        assertTrue(connect.billingClient.queryPurchases().contains(owned));
        // billing wrote premium into the "" slot, but MainActivityV3's proxy and port settings wrote over it before
        // the screen showed, and the screen's background work after: the screen shows a free user
        assertFalse(Settings.getInstance().needsUpdate());
        assertFalse(main.findViewById(R.id.iv_remove_ad).isActivated());
    }

    @Test
    public void theWebAndPaymentResultsAsTheirScreensReturnThemAreReadUnderHiddenKeysAndChangeNothing()
            throws Exception {
        Activity main = AppBoot.bootToNextActivity().get();
        ConnectFragment connect = connect(main);

        // the web purchase page hands its order back under "data"; the handler reads "" and stores nothing
        Intent web = new Intent().putExtra("data", "{\"order\":1}").putExtra("method", "paypalCallback");
        // Called on the fragment directly, so 1103 and 1101 arrive unmasked, with no activity
        // index in the upper bits.
        connect.onActivityResult(1103, Activity.RESULT_OK, web);

        // the payment activity ends with the nonce Braintree gave it; its extras all go under "" and the last one (the
        // device data, null) wins. The handler reads nonce, price and product under "" too, so no result carries
        // all three: it asks the backend nothing
        Intent start = new Intent(main, BraintreePaymentActivity.class).putExtra("", "sandbox_token");
        // setup runs create, start and resume, so the activity has read its start extras before
        // the nonce is passed.
        BraintreePaymentActivity payment = Robolectric.buildActivity(BraintreePaymentActivity.class, start)
                .setup().get();
        payment.d(new c0("nonce-1"));
        connect.onActivityResult(1101, Activity.RESULT_OK, shadowOf(payment).getResultIntent());

        // Gives any background request 500 ms to be sent before the counts are checked.
        AppBoot.runUntil(() -> false, 500);
        // No order was stored from the web result.
        assertNull(PrivateDatabase.Companion.b().get("order_data"));
        assertEquals(0, backend.get().answered("/purchase"));
        assertFalse(main.findViewById(R.id.iv_remove_ad).isActivated());
    }
}
