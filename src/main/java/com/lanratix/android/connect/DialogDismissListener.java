package com.lanratix.android.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.common.componentes.activity.BaseFragmentActivity;
import com.lanratix.android.SimpleActionBarFragmentActivity;
import com.lanratix.android.billing.BillingMethodDialog;
import com.lanratix.ss.R;

import app.config.FetchResult;
import app.settings.StringDecoder;

import java.util.Arrays;

class DialogDismissListener implements DialogInterface.OnDismissListener{
    final ConnectFragment fragment;
    final Dialog dialog;
    final Context context;
    final FetchResult config;
    final BottomSheet sheet;


    DialogDismissListener(ConnectFragment fragment,Dialog dialog,Context context,FetchResult config,BottomSheet sheet){
        this.fragment=fragment;
        this.dialog=dialog;
        this.context=context;
        this.config=config;
        this.sheet=sheet;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        BillingMethodDialog dlg = (BillingMethodDialog) dialog;
        String method = dlg.getSelectedMethod();
        if (StringDecoder.decode("").equalsIgnoreCase(method)) {
            if (fragment.billingAvailable) {
                String productId = StringDecoder.decode("");
                fragment.billingClient.querySkuDetails(StringDecoder.decode(""), Arrays.asList(productId), fragment.billingClient.getSkuDetailsListener());
            } else {
                if (context != null && !fragment.isDetached())
                    Toast.makeText(context, R.string.google_service_not_connected, Toast.LENGTH_LONG)
                            .show();
            }
        } else if (StringDecoder.decode("").equalsIgnoreCase(method)) {
            if (config.isFireOtherBilling()) {
                fragment.startPurchase(config, context);
            } else {
                if (config.isFireOtherBilling()) {
                    Toast.makeText(context, R.string.need_to_login_first, Toast.LENGTH_LONG)
                            .show();
                    if (config.isFireLogin()) {
                        Intent intent = BaseFragmentActivity.createIntent(context, SignInFragment.class, null, SimpleActionBarFragmentActivity.class);
                        fragment.startActivityForResult(intent, 1102);
                    }
                } else {
                    Toast.makeText(context, R.string.feature_not_available, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
        sheet.dismiss();
    }
}
