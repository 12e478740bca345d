/*
 * Checks whether location is switched on and sends the user to the system settings to switch it
 * on.
 */
package com.branoro.aircondition.obm.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location services state (Wi-Fi scans need them on).
 */
public class GPSUtils {

    public static final int REQUEST_OPEN_GPS = 1001;

    /**
     * True if either the GPS or the network provider is enabled. A missing LocationManager counts
     * as off.
     */
    public static boolean isOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system's location settings page.
     */
    public static void jumpToOpenPage(Activity activity) {
        // If no screen handles the location settings action, the general settings page opens
        // instead. That page is started without a result, so REQUEST_OPEN_GPS reaches
        // onActivityResult only from the first path.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            activity.startActivityForResult(intent, REQUEST_OPEN_GPS);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
