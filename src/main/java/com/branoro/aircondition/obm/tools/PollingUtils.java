package com.branoro.aircondition.obm.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.branoro.aircondition.obm.service.PollingService;

/**
 * Drives PollingService: starts and stops its session keep-alive loop, and cancels a periodic
 * alarm that starts a service with an action.
 */
public class PollingUtils {

    /**
     * Starts PollingService (if needed) with the command to refresh the user's session every
     * 10 s.
     */
    public static void startUpdateSession(Context context) {
        sendCommand(context, PollingService.START_UPDATE_USER_SESSION);
    }

    /**
     * Tells PollingService to stop refreshing the session.
     */
    public static void stopUpdateSession(Context context) {
        sendCommand(context, PollingService.STOP_UPDATE_USER_SESSION);
    }

    /**
     * Cancels the repeating alarm that starts the service cls with action.
     */
    public static void stopPolling(Context context, Class<?> cls, String action) {
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, flags);
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    private static void sendCommand(Context context, int command) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PollingService.class);
        intent.putExtra(PollingService.COMMAND_KEY, command);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // The app is in the background and may not start services: nothing to keep alive.
            e.printStackTrace();
        }
    }
}
