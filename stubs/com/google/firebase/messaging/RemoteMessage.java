// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, firebase-messaging),
// which is not served here. Read from the extras of a messaging intent as Firebase does: "gcm.notification.*"
// (or "gcm.n.*") keys make the notification part, keys outside the "google."/"gcm." space are the data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part; null when the message carries only data. */
    @Nullable
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {

        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        @Nullable
        public String getTitle() {
            return value("title");
        }

        @Nullable
        public String getBody() {
            return value("body");
        }

        @Nullable
        public Uri getImageUrl() {
            String image = value("image");
            return image == null || image.isEmpty() ? null : Uri.parse(image);
        }

        private String value(String name) {
            String value = bundle.getString("gcm.n." + name);
            return value != null ? value : bundle.getString("gcm.notification." + name);
        }
    }
}
