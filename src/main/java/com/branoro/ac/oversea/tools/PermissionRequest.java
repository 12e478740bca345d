package com.branoro.ac.oversea.tools;

import android.Manifest;
import android.app.Activity;

import com.branoro.aircondition.obm.tools.PermissionUtils;

import java.util.Arrays;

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
        if (PermissionUtils.requestMissing(activity, Arrays.asList(REQUEST_PERMISSIONS), CODE_MULTI_PERMISSION)
                && grant != null) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
    }
}
