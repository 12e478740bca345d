// Stand-in for the Firebase push message (not the vendor's code): the sender and the data
// key/value pairs.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    static final String KEY_FROM = "from";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public String getFrom() {
        return extras.getString(KEY_FROM);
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

    Bundle toBundle() {
        return new Bundle(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder(String from) {
            extras.putString(KEY_FROM, from);
        }

        public Builder addData(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(extras);
        }
    }
}
