package app.diagnostics;

import android.content.Context;

import shared.recovery.runtime.process.host.utils.ProcessInfo;

public class ProcessUtil {

    public static boolean isCurrentProcess(Context context, String processName) {
        // The comparison is called on processName, so that argument must not be null. A null name
        // from ProcessInfo gives false.
        return processName.equals(ProcessInfo.getName(context));
    }
}
