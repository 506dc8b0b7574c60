/*
 * Builds a WebView from a context made by createConfigurationContext with a fresh Configuration,
 * rather than from the caller's context, and every constructor does this.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 使用新建的配置上下文创建 web view
 */
public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        super(createConfigContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createConfigContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createConfigContext(context), attrs, defStyleAttr);
    }

    /**
     * It is static so that the constructors can call it inside the super(...) argument, before the
     * instance exists.
     */
    public static Context createConfigContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }
}
