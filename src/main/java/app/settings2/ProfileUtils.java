package app.settings2;

import android.content.Context;
import android.content.Intent;

import com.lanratix.ss.remote.Broadcasts;
import com.lanratix.ss.remote.ClashCoreService;

/**
 * Starts and stops clash: the clash service process is started, and the app's processes are told (Broadcasts).
 * No tunnel is built.
 */
public class ProfileUtils {
    public static void startClash(Context context) {
        context.startService(new Intent(context, ClashCoreService.class));
        // The action carries the package name as prefix and the intent is limited to this package,
        // so only this app's receivers get it.
        context.sendBroadcast(new Intent(context.getPackageName() + Broadcasts.ACTION_STARTED).setPackage(context.getPackageName()));
    }

    public static void stopClash(Context context) {
        context.sendBroadcast(new Intent(context.getPackageName() + Broadcasts.ACTION_STOPPED).setPackage(context.getPackageName()));
    }
}
