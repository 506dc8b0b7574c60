package app.fetch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanratix.ss.R;

/** Shows the app's notification under one id; a message without a channel goes to the app's own. */
public class NotificationHelper {
    /**
     * The channel used when the caller gives none. Once created, it appears in the system settings
     * under this id.
     */
    private static final String DEFAULT_CHANNEL = "messages";

    private final Context context;
    private final int id;

    public NotificationHelper(Context context, int id) {
        this.context = context;
        // One id per helper, so each show replaces this helper's previous notification.
        this.id = id;
    }

    /**
     * @param ongoing stays until the app removes it (otherwise a tap removes it)
     * @param sound   plays the default sound
     * @param vibrate vibrates
     */
    public void show(PendingIntent intent, int icon, String channelId, String title, String text
            , boolean ongoing, boolean sound, boolean vibrate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Both null and empty fall back to the default channel.
        if (TextUtils.isEmpty(channelId)) channelId = DEFAULT_CHANNEL;
        // Channels exist only from Android 8 on. A channel keeps its first name and importance, so
        // these values apply only when it is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            // Every channel made here is named after the app.
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name)
                    , NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An ongoing notification cannot be swiped away, and a tap leaves it in place. From
        // Android 8 on, the channel rather than setDefaults decides sound and vibration.
        manager.notify(id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .build());
    }
}
