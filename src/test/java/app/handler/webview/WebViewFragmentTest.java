/*
 * Hosts WebViewFragment inside a Robolectric FragmentActivity and inspects it through
 * ShadowWebView and ShadowActivity. open attaches the fragment with the URL passed as its
 * arguments and returns its WebView. call invokes the JavaScript bridge registered under "android"
 * by reflection, as a page script would. The tests cover loading the given URL, hiding the
 * progress bar at 100, and bridge calls that set the activity result; only
 * finishActivityWithResult also finishes the activity.
 */
package app.handler.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.lanratix.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private static WebView open(FragmentActivity activity, String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(WebViewFragment.createArguments(url));
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment.requireView().findViewById(R.id.web_view);
    }

    private static String call(WebView webView, String method, String params) throws Exception {
        // The shadow returns the object the fragment registered with addJavascriptInterface under
        // that name.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        java.lang.reflect.Method m = bridge.getClass().getMethod("call", String.class, String.class);
        // setAccessible lets invoke reach the method even when the bridge's class itself is not
        // public.
        m.setAccessible(true);
        return (String) m.invoke(bridge, method, params);
    }

    @Test
    public void opensItsUrlAndShowsProgressUntilLoaded() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        WebView webView = open(activity, "http://127.0.0.1:8080/pay?id=1");

        ShadowWebView shadow = shadowOf(webView);
        // The WebView must load exactly the URL passed to createArguments, query string included.
        assertEquals("http://127.0.0.1:8080/pay?id=1", shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        View bar = activity.findViewById(R.id.pb_loading);
        // The Chrome client is driven by hand: at 40 the bar stays visible, and at 100 it must be
        // GONE.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pageCallsHandBackTheirDataAsTheActivityResult() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        WebView webView = open(activity, "http://127.0.0.1:8080/pay");
        ShadowActivity shadow = shadowOf(activity);

        // This call returns an empty string and stores RESULT_OK with the raw params under the
        // "data" extra, but it leaves the activity running.
        assertEquals("", call(webView, "paypalCallback", "{\"order\":1}"));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("{\"order\":1}", shadow.getResultIntent().getStringExtra("data"));
        assertFalse(activity.isFinishing());

        // With null params the "data" extra comes back as an empty string, the method name goes
        // into the "method" extra, and the activity starts finishing.
        call(webView, "finishActivityWithResult", null);
        assertEquals("", shadow.getResultIntent().getStringExtra("data"));
        assertEquals("finishActivityWithResult", shadow.getResultIntent().getStringExtra("method"));
        assertTrue(activity.isFinishing());
    }
}
