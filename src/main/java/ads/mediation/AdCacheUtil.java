package ads.mediation;

import android.content.Context;
import android.webkit.WebView;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Audience SDK and, after an Audience error, clears the WebView cache its ads are drawn from.
 */
public class AdCacheUtil {

    public static void initialize(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    public static void clearCache(Context context) {
        // A throwaway WebView is enough, since all of the app's WebViews share one cache. true
        // also drops the disk files, and destroy frees the view at once.
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }
}
