package app.fetch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;

public class DeviceUtils {
    public static long bootTimeMillis() {
        // Wall clock minus uptime, so the result moves when the clock is changed. For example, now
        // 1,000,000 ms with 200,000 ms up gives 800,000.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    // 1 when USB debugging is on
    public static int getAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
    }

    // percent, -1 when unknown
    public static int getBatteryLevel(Context context) {
        // A null receiver only reads the sticky broadcast, so nothing stays registered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer math, rounded down: level 25 of scale 50 gives 50, and level 1 of scale 3 gives
        // 33.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
