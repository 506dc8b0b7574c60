/*
 * Sends each event to Facebook app events, Firebase Analytics and App Center. initialize creates
 * the singleton once, activates Facebook app event tracking and creates both loggers from the
 * application context; getInstance returns null before then. logEventWithParams passes the raw
 * Bundle to Facebook and Firebase, and sends App Center a string map built from that Bundle.
 */
package app.settings.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Analytics {
    /**
     * Null until initialize runs; later initialize calls keep the first instance.
     */
    private static Analytics instance = null;
    private AppEventsLogger facebookLogger = null;
    private FirebaseAnalytics firebaseAnalytics = null;
    private Context appContext = null;

    private Analytics(Context context, Application app) {
        // The application context is kept, so the singleton does not hold on to the Activity that
        // was passed in.
        appContext = context.getApplicationContext();

        AppEventsLogger.activateApp(app);

        facebookLogger = AppEventsLogger.newLogger(appContext);
        firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }

    public static Analytics getInstance() {
        return instance;
    }

    public static void initialize(Context context, Application application) {
        if (instance == null) {
            instance = new Analytics(context, application);
        }
    }

    public void logEvent(String event) {
        logEventWithParams(event, null);
    }

    public void logEventWithParams(String event, Bundle bundle) {
        facebookLogger.logEvent(event, bundle);
        firebaseAnalytics.logEvent(event, bundle);
        // Only the App Center part is guarded; an exception there is swallowed, while the Facebook
        // and Firebase calls above can still throw.
        try {
            boolean empty = true;
            if (bundle != null) {
                Set<String> set = bundle.keySet();
                if (set != null && set.size() > 0) {
                    empty = false;
                    Map<String, String> map = new HashMap<>();
                    for (String key : set) {
                        Object value = bundle.get(key);
                        // Other values go through String.valueOf: an int 3 becomes "3" and a null
                        // value becomes "null".
                        if (value instanceof String) {
                            map.put(key, (String) value);
                        } else {
                            map.put(key, String.valueOf(value));
                        }
                    }
                    com.microsoft.appcenter.analytics.Analytics.trackEvent(event, map);
                }
            }
            // A null or empty Bundle sends the event to App Center without properties.
            if (empty) {
                com.microsoft.appcenter.analytics.Analytics.trackEvent(event);
            }
        } catch (Exception ignored) {
        }
    }

}
