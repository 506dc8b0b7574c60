package com.lanratix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.widget.EditText;

import java.net.InetSocketAddress;

import androidx.appcompat.app.AlertDialog;

import com.github.shadowsocks.preference.DataStore;

import com.lanratix.ss.R;

import app.config.FetchResult;
import app.diagnostics.IntentUtils;
import app.settings.Settings;

/** The app's small dialogs: the captcha prompts and the server's notice. */
public class DialogHelper {

    /** Asks whether to verify with reCAPTCHA; the listener gets the button pressed. */
    public static Dialog createRecaptchaDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.verify_title)
                .setMessage(R.string.verify_recaptcha_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }

    /**
     * Shows the server's captcha challenge with a field {@code R.id.et_captcha} for the answer;
     * the listener gets the dialog and the button pressed.
     */
    public static Dialog createCaptchaDialog(Activity activity, String challenge, String[] routes,
                                             DialogInterface.OnClickListener listener,
                                             DialogInterface.OnDismissListener onDismiss) {
        // The field gets R.id.et_captcha so the listener can find the answer in the dialog it is
        // handed.
        EditText input = new EditText(activity);
        input.setId(R.id.et_captcha);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.verify_title)
                .setMessage(challenge)
                .setView(input)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        // With no dismiss listener given, dismissing the dialog calls nothing.
        if (onDismiss != null) dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    /**
     * OK only closes the dialog; there is no listener.
     */
    public static AlertDialog createNoticeDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Offers to share the app: its name and the app link the config names go out through the share chooser. */
    public static AlertDialog createShareDialog(Context context) {
        FetchResult config = Settings.getInstance().getCurrentProfile();
        // The share label and app name are joined with no space between them.
        String title = context.getString(R.string.share) + context.getString(R.string.app_name);
        // The link is added only when a profile and its link both exist, e.g. "name link";
        // otherwise the text is the name alone.
        String text = context.getString(R.string.app_name) + (config == null || config.getAppUrl() == null ? "" : " " + config.getAppUrl());
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> context.startActivity(IntentUtils.createShareIntent(title, text)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** The local proxy's address, for apps that use the proxy instead of the VPN; the caller adds the buttons. */
    public static AlertDialog buildDefaultProxyInfoDialog(Activity activity) {
        // No buttons are set here.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.proxy_info)
                .setMessage(activity.getString(R.string.proxy_info_message, proxyAddress()))
                .create();
    }

    /** The app's version and the local proxy's address, in the given dialog theme. */
    public static AlertDialog buildProxyInfoDialog(Activity activity, int themeRes) {
        String version;
        try {
            // An empty version leaves the title ending in a space after the app name.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return new AlertDialog.Builder(activity, themeRes)
                .setTitle(activity.getString(R.string.app_name) + " " + version)
                .setMessage(activity.getString(R.string.proxy_info_message, proxyAddress()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String proxyAddress() {
        // The stored value must be an InetSocketAddress, or the cast throws.
        InetSocketAddress address = (InetSocketAddress) DataStore.INSTANCE.q();
        // The text before the colon comes from the store; the port comes from the address above.
        return DataStore.INSTANCE.g() + ":" + address.getPort();
    }
}
