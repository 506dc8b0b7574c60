package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.common.componentes.activity.ImmersiveFragmentActivity;
import com.github.shadowsocks.Core;
import com.lanratix.android.AppBoot;
import com.lanratix.android.SimpleImmersiveFragmentActivity;
import com.lanratix.android.widget.PageRecyclerView;
import com.lanratix.ss.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.network.ApiClient;
import app.settings.Settings;
import kotlin.jvm.JvmClassMappingKt;

// The PC link screen against the backend stand-in: region "jp" gives its link at once, region "de" asks for a
// verification first. Every refusal the backend gives starts with the hidden prefix (""), so it always takes the
// reCAPTCHA path; the text-captcha dialog is not reached from this screen.
@RunWith(RobolectricTestRunner.class)
public class PcLinkFragmentTest {
    @Rule
    public final AppBoot.BackendRule backend = new AppBoot.BackendRule();
    /**
     * Set in setUp from the Robolectric application; the clipboard lookup and string checks in the
     * test go through it.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Core.init takes a Kotlin KClass, so the Java Activity class is wrapped with
        // getKotlinClass.
        Core.INSTANCE.init(RuntimeEnvironment.getApplication(), JvmClassMappingKt.getKotlinClass(Activity.class));
        Settings.getInstance().reset();
        // Settings keeps every value under one hidden key (""): after reset it holds the init flag (true), which
        // also reads as the flag that removes the ads; night mode off (false) in its place lets the ads show
        Settings.getInstance().setNightModeEnabled(false);
        // Configured after the settings reset and before any activity is built, so the screen's
        // first requests use this client.
        ApiClient.configure(null, 5000);
    }

    @Test
    public void linkWithItsQrCodeArrivesForTheChosenRegionAfterTheVerificationTheBackendAsksFor() throws Exception {
        Activity activity = Robolectric.buildActivity(SimpleImmersiveFragmentActivity.class, ImmersiveFragmentActivity.createIntent(
                context, PcLinkFragment.class, null, SimpleImmersiveFragmentActivity.class)).setup().get();
        RecyclerView dots = activity.findViewById(R.id.rv_region);
        PageRecyclerView pager = activity.findViewById(R.id.rv_list);
        Button button = activity.findViewById(R.id.btn_pc_link);
        TextView link = activity.findViewById(R.id.tv_pc_link);
        ImageView qr = activity.findViewById(R.id.iv_link);
        // Both lists must hold the backend's two regions before the first click, or that click
        // would have no region to ask for.
        assertTrue(AppBoot.runUntil(() -> dots.getAdapter().getItemCount() == 2 && pager.getAdapter().getItemCount() == 2, 15_000));

        // Region 0 ("jp") needs no verification, so this click alone yields the link.
        button.performClick();
        assertTrue(AppBoot.runUntil(() -> link.getText().toString().endsWith("#jp"), 15_000));
        assertTrue(link.getText().toString().startsWith("ss://"));
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The QR bitmap is made at the qr_code_size dimension in pixels.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.qr_code_size), code.getWidth());
        // A tips dialog comes with the link. It is kept so the verification dialog can be told
        // apart from it later.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        ((AlertDialog) tips).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        link.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // the clipboard service is asked for under a hidden name (""), so nothing is copied
        assertFalse(clipboard.hasPrimaryClip());
        // help: the config that names the guide shares the hidden key too, so none is found and a toast says so
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.help, 0));
        assertEquals(context.getString(R.string.request_data_try_later), ShadowToast.getTextOfLatestToast());

        // a swipe to the second page chooses the second region
        pager.smoothScrollToPosition(1);
        PcLinkFragment fragment = (PcLinkFragment) ((SimpleImmersiveFragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The swipe settles on the main looper, so the choice is polled rather than read at once.
        assertTrue(AppBoot.runUntil(() -> fragment.selectedRegion == 1, 15_000));

        button.performClick();
        // Comparing with tips keeps the dismissed dialog from satisfying the wait.
        assertTrue(AppBoot.runUntil(() -> ShadowDialog.getLatestDialog() != tips && ShadowDialog.getLatestDialog().isShowing(), 15_000));
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppBoot.runUntil(() -> context.getString(R.string.verify_success).equals(ShadowToast.getTextOfLatestToast()), 15_000));
        // A passed verification leaves the shown link as it was. Only the next click asks for the
        // "de" link.
        assertTrue(link.getText().toString().endsWith("#jp"));

        button.performClick();
        assertTrue(AppBoot.runUntil(() -> link.getText().toString().endsWith("#de"), 15_000));
    }
}
