package app.lib.handler.webkit;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets a WebView up for the app's pages: script on, progress and page-end reported to a callback, and the page's
 * calls to {@code android.call(method, params)} handed to the callback. clearCache drops the cached pages.
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void bind(WebView webView, final WebViewCallback callback, boolean clearCache) {
        // A null view is ignored, so callers need no check.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // localStorage and sessionStorage work only with this on.
        settings.setDomStorageEnabled(true);
        if (clearCache) {
            // The WebView cache is shared by the whole app, and true drops its disk files as well.
            webView.clearCache(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    // Fires for each finished load, including reloads and redirects, so
                    // onPageReady may come more than once.
                    callback.onPageReady();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
            }
        });
        // Without a callback no bridge is added, and window.android is then undefined in the page.
        if (callback != null) {
            // Page script reaches this as window.android.call(method, params). It runs on a
            // background thread rather than the UI thread, so handleCall must not touch views
            // directly.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String call(String method, String params) {
                    // The returned string becomes the value of call() in the page.
                    return callback.handleCall(method, params);
                }
            }, "android");
        }
    }

    public static void unbind(WebView webView, boolean clearCache) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (clearCache) {
            webView.clearCache(true);
        }
        // Clients are detached before destroy, so the old callback hears nothing more from this
        // view.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(new WebViewClient());
        // No other call may be made on the view after this.
        webView.destroy();
    }

    public interface WebViewCallback {
        void onPageReady();

        void onProgressChanged(WebView view, int newProgress);

        String handleCall(String method, String params);
    }
}
