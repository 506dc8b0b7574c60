/*
 * Adds AboutFragment to a bare FragmentActivity's content view and idles the looper so its view
 * and WebView setup run. It then checks the WebView's loaded URL and background colour through
 * Robolectric's shadow, and checks the container's bottom padding.
 */
package com.lanratix.android.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanratix.ss.R;

import app.diagnostics.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutPageLoadsItsUrlInTheEmbeddedWebView() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AboutFragment about = new AboutFragment();
        // commitNow attaches the fragment at once; without it, requireView would throw.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View container = about.requireView().findViewById(R.id.container);
        WebView webView = container.findViewById(R.id.web_view);
        // The page's address is a hidden string, so the WebView is asked for "" whatever the locale.
        assertEquals("", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                shadowOf(webView).getBackgroundColor());
        // The bottom padding is 10 pixels plus the navigation bar height the utility reports, for
        // example 10 + 48 = 58.
        assertEquals(10 + IntentUtils.getNavigationBarHeight(activity), container.getPaddingBottom());
    }
}
