/*
 * Forces this activity into dark or light mode from the stored night-mode setting, applied before
 * the base onCreate so the first layout uses it.
 */
package com.lanratix.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.common.componentes.activity.ActionBarFragmentActivity;

import app.settings.Settings;

public class SimpleActionBarFragmentActivity extends ActionBarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings.getInstance().isNightModeEnabled()) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
    }
}
