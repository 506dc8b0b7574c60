// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging), read from the intent
// extras of a push: "gcm.notification.*" keys make its notification part, the other keys its data. Obfuscated
// members: n() is getData; the notification's a() its body, b() its channel id, c() its title.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> n() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Unlike Firebase, keys such as from, message_type and collapse_key stay in the data.
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        return data;
    }

    public Notification getNotification() {
        return extras.containsKey(NOTIFICATION + "title") || extras.containsKey(NOTIFICATION + "body")
                ? new Notification(extras) : null;
    }

    public static class Notification {
        private final Bundle extras;

        Notification(Bundle extras) {
            this.extras = extras;
        }

        public String a() {
            return extras.getString(NOTIFICATION + "body");
        }

        public String b() {
            return extras.getString(NOTIFICATION + "android_channel_id");
        }

        public String c() {
            return extras.getString(NOTIFICATION + "title");
        }
    }
}
