package com.common.componentes.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import app.diagnostics.IntentUtils;

/**
 * A fragment host without an action bar whose content runs under a transparent status bar;
 * subclasses pad their top by {@link #getStatusBarHeight()}.
 */
public class ImmersiveFragmentActivity extends BaseFragmentActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, since a window feature cannot be requested once content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Content lays out under the status bar; subclasses pad their top with getStatusBarHeight.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public Handler getHandler() {
        return handler;
    }

    public int getStatusBarHeight() {
        return IntentUtils.getStatusBarHeight(this);
    }
}
