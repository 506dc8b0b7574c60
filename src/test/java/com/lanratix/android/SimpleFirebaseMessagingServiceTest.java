/*
 * Drives a Firebase push through the app's own messaging service under Robolectric, with no
 * Firebase connection. The push helper finds the service class through the package manager, builds
 * that service and hands it the intent as one start command. After each delivery the test reads
 * the shadowed NotificationManager. The data-only push goes first, so its null check runs while no
 * notification exists yet.
 */
package com.lanratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleFirebaseMessagingServiceTest {
    // A push reaches the service the manifest names for MESSAGING_EVENT; one with a notification part is shown as
    // the app's notification 101, a data-only one shows nothing.
    @Test
    public void aPushWithANotificationPartIsShownAndADataOnlyOneIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Extras without the gcm.notification prefix make a data-only message.
        push(app, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("key", "value"));
        // This check has to come before the second push, because after it id 101 holds a shown
        // notification.
        assertNull(shadowOf(manager).getNotification(101));

        push(app, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "New servers"));
        Notification shown = shadowOf(manager).getNotification(101);
        assertEquals("Hello", shadowOf(shown).getContentTitle());
        assertEquals("New servers", shadowOf(shown).getContentText());
    }

    @SuppressWarnings("unchecked")
    private static void push(Application app, Intent push) throws Exception {
        // Setting the package limits the matches to this app's services; the copy keeps the
        // caller's intent free of that package.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(push).setPackage(app.getPackageName()), 0);
        // Exactly one service must match, so the chosen class is not ambiguous.
        assertEquals(1, found.size());
        // Class.forName throws if the resolved name is not on the test classpath.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        // setClassName makes the intent explicit for that class; startCommand(0, 1) passes flags 0
        // and start id 1, as the system would on delivery.
        Robolectric.buildService(type, push.setClassName(app, type.getName())).create().startCommand(0, 1);
    }
}
