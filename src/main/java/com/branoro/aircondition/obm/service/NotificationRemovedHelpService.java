package com.branoro.aircondition.obm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Helper bound by LogDumpService from API 26 on. LogDumpService puts this service in the
 * foreground under its own notification id and takes it out again with the notification removed,
 * so its own foreground notification is not left showing. The service does no work of its own.
 */
public class NotificationRemovedHelpService extends Service {

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public Service getService() {
            return NotificationRemovedHelpService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Leaves the foreground if the binding side did not do it before unbinding.
        stopForeground(true);
        super.onDestroy();
    }
}
