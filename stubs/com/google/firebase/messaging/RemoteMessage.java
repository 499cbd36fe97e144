// Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's push server can't be had).
// Extras named "gcm.notification.*" make the notification part; all others are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private Map<String, String> mData;
    private Notification mNotification;

    public RemoteMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                continue;
            }
            data.put(key, extras.getString(key));
        }
        mData = data;
        if (extras.containsKey(NOTIFICATION_PREFIX + "body")) {
            mNotification = new Notification(extras.getString(NOTIFICATION_PREFIX + "body"));
        }
    }

    /**
     * The data payload, empty when the message has none.
     */
    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
