// Stands in for the shadowsocks engine's BootReceiver: starts the service after boot when enabled; a_4.c(boolean)
// turns the receiver on or off.
package com.github.shadowsocks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BootReceiver extends BroadcastReceiver {
    public static final Companion a_4 = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts on any broadcast. The shadowsocks engine's receiver first checks its
        // persist-across-reboot setting and the boot action.
        Core.INSTANCE.w();
    }

    public static final class Companion {
        /** Enables or disables the receiver. */
        public void c(boolean enabled) {
            Context app = Core.INSTANCE.c();
            app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
