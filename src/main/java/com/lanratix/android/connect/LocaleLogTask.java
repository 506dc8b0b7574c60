package com.lanratix.android.connect;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.settings.analytics.Analytics;
import app.diagnostics.IntentUtils;
import app.settings.StringDecoder;
import d.g.a.e.a.a.b;

import java.util.Locale;

class LocaleLogTask implements Runnable {
    final ConnectFragment fragment;

    LocaleLogTask(ConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            Configuration configuration = fragment.getResources().getConfiguration();
            Locale locale = configuration.locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            IntentUtils.launchReview(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Bundle param = new Bundle();
                    param.putString(StringDecoder.decode(""), country);
                    param.putString(StringDecoder.decode(""), language);
                    Analytics.getInstance().logEventWithParams(StringDecoder.decode(""), param);
                }
            }, new OnCompleteListener<b>() {
                @Override
                public void onComplete(@NonNull Task<b> task) {
                    if (!task.isSuccessful()) {
                        Bundle param = new Bundle();
                        if (task.getException() != null) {
                            param.putString(StringDecoder.decode(""), task.getException().toString());
                            param.putString(StringDecoder.decode(""), country);
                            param.putString(StringDecoder.decode(""), language);
                            Analytics.getInstance().logEventWithParams(StringDecoder.decode(""), param);
                        }
                    }
                }
            });
        }
    }
}
