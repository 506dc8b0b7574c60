/*
 * Shows an about page by inflating a layout and placing a WebViewFragment in its container,
 * pointed at a URL chosen from the device locale's country. Once the view exists, the container's
 * bottom padding grows by the navigation bar height. The child web fragment is then committed, and
 * a posted task tints its web view once the child has a view.
 */
package com.lanratix.android.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lanratix.ss.R;

import app.common.ui.fragment.BaseFragment;
import app.handler.webview.WebViewFragment;
import app.diagnostics.IntentUtils;
import app.settings.StringDecoder;

public class AboutFragment extends BaseFragment {

    static {
        new AboutFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int navigationHeight = IntentUtils.getNavigationBarHeight(getActivity());

        View container = view.findViewById(R.id.container);
        // setPadding takes pixels, so the bottom becomes old padding + 10 px + the bar height; for
        // example 16 + 10 + 48 = 74, which keeps content clear of the navigation bar.
        container.setPadding(container.getPaddingLeft(),
                container.getPaddingTop(),
                container.getPaddingRight(),
                container.getPaddingBottom() + 10 + navigationHeight);

        // The country is lower-cased so the equality checks below match regardless of case. The
        // default URL stays unless the country equals one of two decoded codes, in which case the
        // country is spliced between a decoded prefix and suffix.
        String currentCountry = getResources().getConfiguration().locale.getCountry().toLowerCase();
        String url = StringDecoder.decode("");
        if (currentCountry.equals(StringDecoder.decode("")) || currentCountry.equals(StringDecoder.decode(""))) {
            url = StringDecoder.decode("") + currentCountry + StringDecoder.decode("");
        }

        Bundle args = WebViewFragment.createArguments(url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        // commitAllowingStateLoss lets the replace go through even after state was saved, at the
        // cost of losing the transaction on restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, webViewFragment)
                .commitAllowingStateLoss();

        // Posted to run on a later pass of the main loop, after the pending transaction may have
        // built the child's view. If the child has no view yet, the tint is skipped.
        view.post(() -> {
            View embedView = webViewFragment.getView();
            if (embedView != null) {
                View webview = embedView.findViewById(R.id.web_view);
                webview.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });
    }
}
