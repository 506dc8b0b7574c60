package com.lanratix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.github.shadowsocks.preference.DataStore;
import com.lanratix.ss.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** The app's small dialogs: the captcha prompts and the server's notice. */
public class DialogHelper {

    /** The LAN proxy's address for other devices, built with the default theme and not yet shown. */
    public static AlertDialog buildDefaultProxyInfoDialog(Activity activity) {
        return buildProxyInfoDialog(activity, 0);
    }

    /** The LAN proxy's address (this device's network address and the SOCKS5 port), not yet shown. */
    public static AlertDialog buildProxyInfoDialog(Activity activity, int themeRes) {
        String host = "127.0.0.1";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) host = address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        int port = ((InetSocketAddress) DataStore.INSTANCE.q()).getPort();
        return new AlertDialog.Builder(activity, themeRes)
                .setTitle(R.string.proxy_info)
                .setMessage(activity.getString(R.string.proxy_info_message, host + ":" + port))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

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
        if (onDismiss != null) dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    public static AlertDialog createNoticeDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
