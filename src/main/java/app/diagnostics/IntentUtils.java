package app.diagnostics;

import android.content.Context;
import android.content.pm.PackageManager;

public class IntentUtils {
    // true when the package is installed and not disabled
    public static boolean isEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
