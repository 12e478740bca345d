/*
 * Lets the user choose between scanning a code and manual setup. Either choice first checks
 * through GPSUtils that location services are on. If they are off, a cached dialog offers to open
 * the location settings. Otherwise it opens ConfigNet3_1 or ConfigNet3_2, passing along any extras
 * this screen was started with.
 */
package com.branoro.aircondition.obm.activity.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.tools.ActivityUtils;
import com.branoro.aircondition.obm.tools.CustomDialog;
import com.branoro.aircondition.obm.tools.GPSUtils;

public class ConfigNet3 extends JBaseActivity {

    CustomDialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_config_layout_3);
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().addActivity(getClass().getSimpleName(), this);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.choose_method);
    }

    @Override
    public void initView() {
        findViewById(R.id.scan_code).setOnClickListener(this);
        findViewById(R.id.manual_setup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.manual_setup) {
            if (!GPSUtils.isOpen(this)) {
                showDialogToOpenLocation();
            } else {
                Intent intent = new Intent(this, ConfigNet3_2.class);
                // The extras are copied only when present, so data handed to this step reaches the
                // next one unchanged.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                navigate(intent);
            }
        } else if (id == R.id.scan_code) {
            if (!GPSUtils.isOpen(this)) {
                showDialogToOpenLocation();
            } else {
                Intent intent = new Intent(this, ConfigNet3_1.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                navigate(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the dialog once and reuses it. It cannot be cancelled, so the user must press a
     * button. The positive button opens the location settings page and closes the dialog. The
     * isShowing check keeps repeated taps from stacking the dialog.
     */
    public void showDialogToOpenLocation() {
        if (mCustomDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.gps_request_title);
            builder.setMessage(R.string.gps_request_content);

            builder.setNegativeButton(R.string.location_permission_request_btn_cancel,
                    null);

            builder.setPositiveButton(R.string.go_to_gps_settings,
                    (dialog, which) -> {
                        GPSUtils.jumpToOpenPage(ConfigNet3.this);
                        dialog.dismiss();
                    });

            mCustomDialog = builder.create();
            mCustomDialog.setCancelable(false);
        }

        if (!mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }
}
