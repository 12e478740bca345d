package com.branoro.aircondition.obm.activity;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.base.JBaseActivity;
import com.branoro.aircondition.obm.newversion.beans.Device;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.bean.base.DeviceBean;
import com.branoro.cons.Content;

/**
 * What the old home list's control screens (AirConditionActivity, DehumidifierActivity) share:
 * the appliance's Device, its status read with queryStatusData every 10 s while the screen shows,
 * and edits sent as one full status command (sendControlCmd) 300 ms after the last tap. In demo
 * mode (Content.isVirtual) nothing is sent and edits only change the screen.
 */
public abstract class DeviceControlActivity extends JBaseActivity {

    private static final long QUERY_STATUS_PER_TIME = 10 * 1000;
    private static final long SEND_CMD_DELAY = 300;

    protected Device mDevice;

    private final Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            queryStatus();
            UIHandler.postDelayed(this, QUERY_STATUS_PER_TIME);
        }
    };

    private final Runnable mSendCmdRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDevice != null) {
                mDevice.sendControlCmd();
            }
        }
    };

    /** The title while the appliance has no name. */
    protected abstract int defaultTitle();

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        if (Content.currDevice != null && Content.currDevice.getName() != null) {
            initTitle(Content.currDevice.getName());
        } else {
            initTitle(defaultTitle());
        }
    }

    /**
     * The appliance's Device from the App list, or a new Device for it when the list does not hold
     * it yet (the old home list fills only App's appliance infos).
     */
    protected Device findDevice(ApplianceInfo info) {
        Device device = App.getInstance().getDeviceById(info.getApplianceId());
        if (device.getDeviceId() == null) {
            device.setDeviceId(info.getApplianceId());
            device.setName(info.getName());
            device.setType(info.getApplianceType());
            device.setSn(info.getApplianceSN());
            device.setOnline(info.isOnlineStatus());
            device.setActive(info.isActiveStatus());
            device.setOwner(info.isDeviceOwner());
            device.setApplianceInfo(info);
        }
        return device;
    }

    /**
     * Asks the appliance for its status, and for its capabilities while they are missing. Skipped
     * while an edit is waiting to be sent, so the reply cannot overwrite it.
     */
    protected void queryStatus() {
        if (mDevice == null || Content.isVirtual || App.getInstance().isControlling()) {
            return;
        }
        mDevice.queryStatusData();
        if (mDevice.getB5() == null) {
            mDevice.queryB5Data();
        }
    }

    /**
     * Shows the edit at once and sends the whole status 300 ms after the last edit, so a burst of
     * taps goes out as one command. Marks the app as controlling so the periodic query does not
     * redraw over the edit before it is sent.
     */
    protected void sendCmdDelay(DeviceBean status) {
        mDevice.setStatus(status);
        refresh();
        if (Content.isVirtual) {
            return;
        }
        App.getInstance().setControlling(true);
        UIHandler.removeCallbacks(mSendCmdRunnable);
        UIHandler.postDelayed(mSendCmdRunnable, SEND_CMD_DELAY);
    }

    /**
     * The step after speed in speeds (ascending), back to the first after the last; a speed
     * between steps goes to the next step up.
     */
    protected static int nextFanSpeed(int[] speeds, int speed) {
        for (int i = 0; i < speeds.length; i++) {
            if (speed <= speeds[i]) {
                return speeds[(speed == speeds[i] ? i + 1 : i) % speeds.length];
            }
        }
        return speeds[0];
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setControlling(false);
        UIHandler.removeCallbacks(mQueryRunnable);
        UIHandler.post(mQueryRunnable);
        refresh();
    }

    @Override
    protected void onPause() {
        UIHandler.removeCallbacks(mQueryRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UIHandler.removeCallbacks(mQueryRunnable);
        UIHandler.removeCallbacks(mSendCmdRunnable);
        App.getInstance().setControlling(false);
        super.onDestroy();
    }
}
