// Stand-in for the Firebase messaging service (not the vendor's code). No push server is
// reached. A message comes either as an Intent with ACTION_MESSAGING_EVENT (its extras are the
// message) sent to the service, or through deliver(Context, RemoteMessage), which a test or the
// launcher calls: it finds the app's service declared for ACTION_MESSAGING_EVENT in the
// manifest, creates it on the application context, hands it the message, and destroys it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        }
    }

    /** Hands a push message to the app's messaging service. Returns false when the app declares none. */
    public static boolean deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT);
        intent.putExtras(message.toBundle());
        return run(context, intent);
    }

    private static boolean run(Context context, Intent intent) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseMessagingService service = create(app);
        if (service == null) {
            return false;
        }
        service.attachBaseContext(app);
        service.onCreate();
        try {
            service.handleIntent(intent);
        } finally {
            service.onDestroy();
        }
        return true;
    }

    private static FirebaseMessagingService create(Context app) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(query, PackageManager.GET_META_DATA);
        if (found == null) {
            return null;
        }
        for (ResolveInfo info : found) {
            if (info.serviceInfo == null) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(info.serviceInfo.name, true, app.getClassLoader());
                if (FirebaseMessagingService.class.isAssignableFrom(cls)) {
                    return (FirebaseMessagingService) cls.newInstance();
                }
            } catch (Exception e) {
                // not a loadable messaging service; try the next one
            }
        }
        return null;
    }
}
