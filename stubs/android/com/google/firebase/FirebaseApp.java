// Stand-in for the Firebase app (not the vendor's code): it only records the application context
// that the push stand-in (FirebaseInstanceId, FirebaseMessagingService) works with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static volatile FirebaseApp sDefault;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sDefault = new FirebaseApp(app);
        }
        return sDefault;
    }

    /** The default app, or null when initializeApp has not run. */
    public static FirebaseApp getInstanceOrNull() {
        return sDefault;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
