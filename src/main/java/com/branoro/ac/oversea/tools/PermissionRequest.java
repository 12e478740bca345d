package com.branoro.ac.oversea.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at start for the permissions the app works with: location (Wi-Fi and Bluetooth set-up of
 * appliances) and the camera (scanning an appliance's QR code).
 */
public class PermissionRequest {

    public static final int CODE_MULTI_PERMISSION = 100;

    public static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
    };

    public interface PermissionGrant {
        /**
         * Called with the request code once every permission asked for is granted.
         */
        void onPermissionGranted(int requestCode);
    }

    /**
     * Asks for those of REQUEST_PERMISSIONS not granted yet. When all are granted already, grant
     * is told at once; otherwise the system's answer goes to the activity's
     * onRequestPermissionsResult with CODE_MULTI_PERMISSION.
     */
    public void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : REQUEST_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (grant != null) {
                grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
    }
}
