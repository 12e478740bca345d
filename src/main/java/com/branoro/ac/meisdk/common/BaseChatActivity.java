/*
 * Extends the base activity with empty hooks for chat responses, speech and graphics, which
 * subclasses fill in, and with four runtime-permission helpers for contacts, phone calls,
 * microphone and location. Each helper returns true at once when the device is below Android M or
 * the permission is already granted. Otherwise it requests the permission and returns false. When
 * the system reports that a rationale should be shown, it first shows an alert dialog whose
 * positive button makes the request. The request codes defined here tell which helper started a
 * request, since the grant arrives later through onRequestPermissionsResult rather than as a
 * return value.
 */
package com.branoro.ac.meisdk.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.utils.Util;
import com.branoro.ac.meisdk.views.AlertCenterDialog;

public class BaseChatActivity extends BaseActivity {

    /**
     * These are passed as the requestCode to requestPermissions, so a result handler can tell
     * which helper asked.
     */
    public final static int REQUEST_READ_CONTACTS = 0;
    public final static int REQUEST_CALL_PHONE = 1;
    public final static int REQUEST_MICROPHONE = 2;
    public final static int REQUEST_LOCATION = 3;

    /**
     * These no-op hooks let chat-related code call them on any BaseChatActivity; subclasses give
     * them behaviour.
     */
    public void onlyShowRespMsg(String message) {}

    public void showRespMsg(String message) {}

    public void startSpeaking(String text) {}

    public void handleGraphic(JSONObject jsonObject) {}

    public boolean mayRequestContacts() {
        // Below Android M permissions are granted at install time, so there is nothing to ask for
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The rationale flag is true after the user has refused the permission before without
        // blocking further prompts. In that case an explanation dialog appears, and the system
        // prompt opens only when its positive button is pressed.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            new AlertCenterDialog(this).builder().setCanceledOnTouchOutside(false)
                    .setTitle("请允许权限")
                    .setMsg("拨打电话和发送短信服务\n需要通讯录权限")
                    .setPositiveButton("去申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                        }
                    }).setNegativeButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        // False means the permission is not granted yet. The caller must wait for the permission
        // result instead of going ahead.
        return false;
    }

    public boolean mayRequestPhone() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
            // This follows the same flow as mayRequestContacts, with the phone-call permission and
            // request code REQUEST_CALL_PHONE.
            new AlertCenterDialog(this).builder().setCanceledOnTouchOutside(false)
                    .setTitle("请允许权限")
                    .setMsg("拨打电话需要电话权限")
                    .setPositiveButton("去申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                        }
                    }).setNegativeButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        return false;
    }

    public boolean mayRequestMicrophone() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Apps targeting below M go through PermissionChecker for the app-op state
        boolean granted = (Util.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) ?
                checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED :
                (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            return true;
        }
        // The rationale dialog here takes its title, text and button labels from string resources,
        // unlike the contacts and phone helpers.
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            new AlertCenterDialog(this).builder().setCanceledOnTouchOutside(false)
                    .setTitle(getString(R.string.permission_request_title))
                    .setMsg(getString(R.string.permission_request_content))
                    .setPositiveButton(getString(R.string.permission_request_request), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
                        }
                    }).setNegativeButton(getString(R.string.permission_request_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
        }
        // Returning false after starting the request leaves recording to the code that handles the
        // REQUEST_MICROPHONE result.
        return false;
    }

    public boolean mayRequestLocation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // For apps targeting M or later, either fine or coarse location counts as granted. For
        // older targets only fine location is checked, through PermissionChecker.
        boolean granted = (Util.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) ?
                (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) :
                (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertCenterDialog(this).builder().setCanceledOnTouchOutside(false)
                    .setTitle(getString(R.string.permission_request_title))
                    .setMsg(getString(R.string.location_per_request_content))
                    .setPositiveButton(getString(R.string.permission_request_request), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                        }
                    }).setNegativeButton(getString(R.string.permission_request_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } else {
            // Only ACCESS_FINE_LOCATION is requested, even though a coarse grant alone passes the
            // check above.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        return false;
    }
}
