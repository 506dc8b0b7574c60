package com.lanratix.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.common.componentes.activity.ImmersiveFragmentActivity;

import lib.app.core.AppPreferences;

public class SimpleImmersiveFragmentActivity extends ImmersiveFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppPreferences.getInstance().isNightModeEnabled()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
    }
}
