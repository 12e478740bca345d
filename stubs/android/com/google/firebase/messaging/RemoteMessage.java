// Stand-in for the Firebase push message (not the vendor's code): the sender, an id, the data
// key/value pairs and an optional notification (title, body).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    static final String KEY_FROM = "from";
    static final String KEY_MESSAGE_ID = "google.message_id";
    static final String KEY_TITLE = "gcm.notification.title";
    static final String KEY_BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public String getFrom() {
        return extras.getString(KEY_FROM);
    }

    public String getMessageId() {
        return extras.getString(KEY_MESSAGE_ID);
    }

    /** The data pairs: every string extra that is not one of the message's own keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            if (key.equals(KEY_FROM) || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object v = extras.get(key);
            if (v instanceof String) {
                data.put(key, (String) v);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        if (extras.getString(KEY_TITLE) == null && extras.getString(KEY_BODY) == null) {
            return null;
        }
        return new Notification(extras.getString(KEY_TITLE), extras.getString(KEY_BODY));
    }

    Bundle toBundle() {
        return new Bundle(extras);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder(String from) {
            extras.putString(KEY_FROM, from);
        }

        public Builder setMessageId(String messageId) {
            extras.putString(KEY_MESSAGE_ID, messageId);
            return this;
        }

        public Builder addData(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder setNotification(String title, String body) {
            extras.putString(KEY_TITLE, title);
            extras.putString(KEY_BODY, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(extras);
        }
    }
}
