package com.branoro.aircondition.obm.newversion.activity;

import android.content.Intent;
import android.view.View;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.App;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.api.command.DeHumiFunctions;

/**
 * Control screen of a dehumidifier without water-tank monitoring (not isDM()). It is the DM
 * screen without the tank part, entered the way the device list opens it: the device is the one
 * App holds as current (set right before the start), with extras "AutoDehumi" (boolean) and
 * "DeHumiFunctions_KEY" (the device's DeHumiFunctions) instead of "DEVICE_INDEX_KEY".
 */
public class DehumidifierActivity extends DMActivity {

    public static final String EXTRA_AUTO_DEHUMI = "AutoDehumi";
    public static final String EXTRA_FUNCTIONS = "DeHumiFunctions_KEY";

    /**
     * Whether the smart (auto dehumidifying) mode slot is offered; from the extra, or from the
     * functions when the extra is absent.
     */
    private boolean isAutoDehumi;

    @Override
    public void loadData() {
        Intent intent = getIntent();
        if (getDevice() == null && (intent == null || !intent.hasExtra("DEVICE_INDEX_KEY"))) {
            Device device = App.getInstance().getCurrentDevice();
            if (device != null) {
                setDevice(device);
                device.addStatusChangeListener(this);
                // The functions sent along stand in until the device has its own.
                DeHumiFunctions functions = intent != null
                        ? (DeHumiFunctions) intent.getSerializableExtra(EXTRA_FUNCTIONS) : null;
                if (getB5() == null && functions != null) {
                    setB5(functions);
                }
            }
        }
        isAutoDehumi = intent != null && intent.hasExtra(EXTRA_AUTO_DEHUMI)
                ? intent.getBooleanExtra(EXTRA_AUTO_DEHUMI, false)
                : getB5() != null && getB5().AutoDehumi;
        super.loadData();
    }

    @Override
    public void initView() {
        super.initView();
        if (getDevice() == null) {
            return;
        }
        // No tank monitoring on this unit: the tank, its readouts and its warning-level dialog
        // are left out.
        findViewById(R.id.rlt_dialog).setVisibility(View.GONE);
        findViewById(R.id.dm_icon_3_parent).setVisibility(isAutoDehumi ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (getDevice() != null) {
            getDevice().removeStatusChangeListener(this);
        }
        super.onDestroy();
    }
}
