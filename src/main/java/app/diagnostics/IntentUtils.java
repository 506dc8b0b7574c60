package app.diagnostics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Process;

import androidx.core.view.ViewCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewManager;

import d.g.a.e.a.a.b;
import kotlin.jvm.functions.Function2;

/**
 * Helpers around intents, system resources and window state.
 */
public class IntentUtils {
    // true when the package is installed and not disabled
    public static boolean isEnabled(Context context, String packageName) {
        try {
            // Flags 0 is enough, because only the enabled bit is read.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Intent createShareIntent(String title, String text) {
        // Plain text for any app that takes ACTION_SEND. The chooser shows every time, with title
        // as its header.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, title);
    }

    /** Opens the store page of a package in the given store app; throws when no app can open it. */
    public static void openMarket(Context context, String packageName, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // With a null or empty store, the system may pick any app that handles the link.
        if (storePackage != null && !storePackage.isEmpty()) intent.setPackage(storePackage);
        start(context, intent);
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an activity needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException reaches the caller when nothing can handle the intent.
        context.startActivity(intent);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isDarkModeEnabled(Context context) {
        // The mask keeps only the night bits, so both UNDEFINED and NO give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Reports whether the window has a navigation bar at its bottom, and its height, whenever the insets change. */
    public static void observeNavigationBar(Activity activity, Function2<Boolean, Integer, ?> listener) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), (view, insets) -> {
            // Only the bottom system inset is read. A bar on the side, as in landscape, gives 0
            // and so false.
            int bottom = insets.getSystemWindowInsetBottom();
            listener.invoke(bottom > 0, bottom);
            // The insets are passed on unchanged, so views below still receive them.
            return ViewCompat.onApplyWindowInsets(view, insets);
        });
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list counts as not in front. Only the importance of this app's own pid is
        // read.
        if (manager == null || manager.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts. Visible but covered states give false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Runs the in-app review: onRequested gets the review request's outcome, onReviewed the end of the review flow. */
    public static void launchReview(Activity activity, OnSuccessListener<Void> onReviewed, OnCompleteListener<b> onRequested) {
        ReviewManager manager = ReviewManager.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            // onRequested hears every outcome, failures included, before any flow starts.
            onRequested.onComplete(task);
            if (task.isSuccessful()) {
                // The flow starts only after a granted request. Its success says nothing about
                // whether a review was written.
                manager.launchReviewFlow(activity, task.getResult()).addOnSuccessListener(onReviewed);
            }
        });
    }

    /** The intent that opens the app's launcher screen anew, or null when it has none. */
    public static Intent createLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // CLEAR_TASK works only together with NEW_TASK. Both together drop the old task and start
        // the app fresh.
        if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent createEmailIntent(String to, String subject, String text, String chooserTitle) {
        // mailto: limits the chooser to mail apps. For example, to a@b gives mailto:a@b.
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, chooserTitle);
    }

    /** The system's page of an installed app (its info, permissions and storage). */
    public static Intent createAppSettingsIntent(Context context, String packageName) {
        // The details screen expects the form package:<name>.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
