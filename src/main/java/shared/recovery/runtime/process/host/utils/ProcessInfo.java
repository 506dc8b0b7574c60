package shared.recovery.runtime.process.host.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessInfo {

    /** The name of the process this runs in, or null when the system does not list it. */
    public static String getName(Context context) {
        // Finds this process by matching its pid in the running list.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) return null;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) return process.processName;
        }
        return null;
    }
}
