/*
 * Handles push messages. Every message is logged. A message with a notification payload becomes a
 * local notification that opens MainActivityV3 when tapped. New tokens are passed to the
 * superclass and logged.
 */
package com.lanratix.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanratix.ss.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.settings.StringDecoder;
import app.fetch.NotificationHelper;

public class SimpleFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = StringDecoder.decode("");

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(LOG_TAG, StringDecoder.decode("") + remoteMessage.n().toString());
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Log.i(LOG_TAG, StringDecoder.decode("") + notification.c());
            Log.i(LOG_TAG, StringDecoder.decode("") + notification.a());

            NotificationHelper notificationHelper = new NotificationHelper(this, 101);
            // With a fixed request code and FLAG_UPDATE_CURRENT, every message reuses one
            // PendingIntent, updating it instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 101, new Intent(this, MainActivityV3.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationHelper.show(pendingIntent, R.mipmap.ic_launcher, notification.b(), notification.c(), notification.a(), false, false, false);
        }
    }

    @Override
    public void k(@NonNull String token) {
        super.k(token);
        Log.i(LOG_TAG, StringDecoder.decode("") + token);
    }
}
