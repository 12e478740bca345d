// Stand-in for the Firebase instance id (not the vendor's code). It asks no server: the id and the
// push token are made once on this device and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Play services throws IllegalStateException here when the default FirebaseApp is not
     * initialised; this stub always returns its singleton and checks on each later call instead.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token, or null when FirebaseApp is not initialised. */
    public String getToken() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return null;
        }
        synchronized (this) {
            String token = sp.getString(KEY_TOKEN, null);
            if (token == null) {
                token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    public String getId() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return null;
        }
        synchronized (this) {
            String id = sp.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
                sp.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (prefs() == null) {
            return Task.forException(new IllegalStateException("Default FirebaseApp is not initialized"));
        }
        final String id = getId();
        final String token = getToken();
        return Task.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static SharedPreferences prefs() {
        FirebaseApp app = FirebaseApp.getInstanceOrNull();
        if (app == null) {
            return null;
        }
        return app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
