package com.lanratix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the app is in the background with the VPN up, so the process keeps a started service;
 * the main screen starts it when it is left and stops it when the VPN goes down.
 */
public class WatcherService extends Service {
    private static final String ACTION_STOP = "com.lanratix.android.service.WatcherService.STOP";

    public static Intent newStartIntent(Context context) {
        return new Intent(context, WatcherService.class);
    }

    public static Intent newStopIntent(Context context) {
        return new Intent(context, WatcherService.class).setAction(ACTION_STOP);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart delivers, keeps the service running.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Sticky: the system may restart the service after the process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
