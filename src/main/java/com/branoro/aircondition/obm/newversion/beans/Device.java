/*
 * Models one appliance as a Serializable bean that holds identity fields, cached protocol data
 * (B5, B0, B1, status) and side data such as Express, DM, water level and firmware. The type
 * string selects which Manager call each query or control method makes, and "0xAC" and "0xA1" are
 * compared case-insensitively. A status update flagged as external is pushed to the registered
 * OnStatusChangeListeners. Firmware data drives two flags on the ApplianceInfo, so those flags
 * change only when an ApplianceInfo is already set.
 */
package com.branoro.aircondition.obm.newversion.beans;

import com.branoro.ac.meisdk.utils.SLKCallBack;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.oversea.beans.DMBean;
import com.branoro.ac.oversea.beans.DMWaterLevel;
import com.branoro.ac.oversea.beans.Express;
import com.branoro.ac.oversea.beans.Firmware;
import com.branoro.aircondition.obm.newversion.manager.Manager;
import com.branoro.api.command.B0Status;
import com.branoro.api.command.B1Status;
import com.branoro.api.command.DeHumiFunctions;
import com.branoro.api.model.ApplianceInfo;
import com.branoro.bean.base.DeviceBean;
import com.branoro.bean.command.CmdB5;
import com.branoro.util.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Guards queryB5Data so that each Device instance sends its B5 query only once, unless this
     * flag is cleared again.
     */
    private boolean isCmdB5Send = false;
    private String deviceId;
    private String sn;
    private boolean isOnline;
    private String type;
    private String name;
    private String description;
    private boolean isActive;
    private boolean isOwner;
    private ApplianceInfo mApplianceInfo;
    private DeviceBean mB5;
    /**
     * Listeners are told about status changes only through the two-argument setStatus with
     * isExternal set to true.
     */
    private List<OnStatusChangeListener> mListenerList = new ArrayList<>();
    private DeviceBean mStatus;
    private B1Status b1;
    private B0Status b0;
    private Express mExpress;
    private DMBean mDMBean;
    private DMWaterLevel mDMWaterLevel;
    private Firmware mFirmware;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public DeviceBean getB5() {
        return mB5;
    }

    public void setB5(DeviceBean mB5) {
        this.mB5 = mB5;
    }

    public DeviceBean getStatus() {
        return mStatus;
    }

    /**
     * Stores the status before notifying anyone, so a listener that calls getStatus sees the new
     * value. When isExternal is false, the status is replaced without any notification.
     */
    public void setStatus(DeviceBean mStatus, boolean isExternal) {
        this.mStatus = mStatus;
        if (isExternal && mListenerList != null) {
            for (OnStatusChangeListener listener : mListenerList) {
                listener.onStatusChange(mStatus);
            }
        }
    }

    /**
     * Shorthand for an internal update: the status is stored and no listener is called.
     */
    public void setStatus(DeviceBean mStatus) {
        setStatus(mStatus, false);
    }

    public ApplianceInfo getApplianceInfo() {
        return mApplianceInfo;
    }

    public void setApplianceInfo(ApplianceInfo mApplianceInfo) {
        this.mApplianceInfo = mApplianceInfo;
    }

    public B1Status getB1() {
        return b1;
    }

    public void setB1(B1Status b1) {
        this.b1 = b1;
    }

    public B0Status getB0() {
        return b0;
    }

    public void setB0(B0Status b0) {
        this.b0 = b0;
    }

    /**
     * Both sides are upper-cased, so a type of "0xac" matches "0XAC". Unlike queryStatusData, this
     * method does not check type for emptiness, so type must be set first. The sent flag is set
     * even when type matches neither branch, and later calls then do nothing.
     */
    public void queryB5Data() {
        if (isCmdB5Send()) {
            return;
        }
        if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {
            Manager.getInstance().queryB5ForAirCondition(this);
        } else if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
            Manager.getInstance().queryB5ForDeHumi(this);
        }
        setCmdB5Send(true);
    }

    /**
     * True only when B5 is a CmdB5 with at least one of the listed feature flags set. A B5 of any
     * other class, such as dehumidifier functions, gives false.
     */
    public boolean needQueryB1() {
        return getB5() != null && getB5() instanceof CmdB5 && (((CmdB5) getB5()).hasNoWindFeel || ((CmdB5) getB5()).hasSelfClean
                || ((CmdB5) getB5()).hasOneKeyNoWindOnMe || ((CmdB5) getB5()).hasBreeze
                || ((CmdB5) getB5()).hasBuzzer || ((CmdB5) getB5()).hasSmartEye
                || ((CmdB5) getB5()).hasIndoorHumidity || ((CmdB5) getB5()).hasVerticalWind
                || ((CmdB5) getB5()).hasHorizontalWind || ((CmdB5) getB5()).isTwins
                || ((CmdB5) getB5()).isFourDirection);
    }

    public void queryStatusData() {
        if (StringUtils.isNotEmpty(getType())) {
            if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().sendDehumiQueryCmdToDevice(this);
            } else if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().query41ForDevice(this);
            }
        }
    }

    /**
     * B1 is queried only for the 0xAC type. The 0xA1 type and empty or unknown types send nothing.
     */
    public void queryStatusDataB1() {
        if (StringUtils.isNotEmpty(getType())) {
            if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
                return;
            } else if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().queryB1ForDevice(this);
            }
        }
    }

    public void switchPowerStatus() {
        Manager.getInstance().switchPower(this);
    }

    /**
     * Sends the control command that matches the type: the dehumidifier command for 0xA1 and the
     * 40 command for 0xAC. An empty or unknown type sends nothing.
     */
    public void sendControlCmd() {
        if (StringUtils.isNotEmpty(getType())) {
            if ("0xA1".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().sendDehumiCtlCmdToDevice(this);
            } else if ("0xAC".toUpperCase().equals(getType().toUpperCase())) {
                Manager.getInstance().send40ToDevice(this);
            }
        }
    }

    public boolean isCmdB5Send() {
        return isCmdB5Send;
    }

    public void setCmdB5Send(boolean cmdB5Send) {
        isCmdB5Send = cmdB5Send;
    }

    public void queryExpress(SLKCallBack back) {
        Manager.getInstance().requestExpressData(this, back);
    }

    /**
     * Same query with a null callback.
     */
    public void queryExpress() {
        queryExpress(null);
    }

    /**
     * Runs only when isDM holds. The same callback goes to both the DM data request and the water
     * level request.
     */
    public void queryDMData(SLKCallBack back) {
        if (isDM()) {
            Manager.getInstance().requestDMBeanData(this, back);
            Manager.getInstance().requestDMWaterLevel(this, back);
        }
    }

    public void queryDMData() {
        queryDMData(null);
    }

    /**
     * Uploads DM data only when isDM holds, and does nothing otherwise.
     */
    public void updateDMData(SLKCallBack back) {
        if (isDM()) {
            Manager.getInstance().updateDmDataToServer(this, back);
        }
    }

    public void updateDMData() {
        updateDMData(null);
    }

    @Override
    public String toString() {
        return "Device{" +
                "mApplianceInfo=" + mApplianceInfo +
                ", deviceId='" + deviceId + '\'' +
                ", sn='" + sn + '\'' +
                ", isOnline=" + isOnline +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", isActive=" + isActive +
                ", isOwner=" + isOwner +
                ", mB5=" + mB5 +
                ", mStatus=" + mStatus +
                '}';
    }

    /**
     * Duplicates are skipped by equals, so adding the same listener twice still notifies it only
     * once.
     */
    public void addStatusChangeListener(OnStatusChangeListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    /**
     * Removes one matching entry. A listener that was never added is ignored.
     */
    public void removeStatusChangeListener(OnStatusChangeListener listener) {
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    public Express getExpress() {
        return mExpress;
    }

    public void setExpress(Express express) {
        this.mExpress = express;
    }

    public Firmware getFirmware() {
        return mFirmware;
    }

    /**
     * The can-update flag and the need-remind flag are both set to the same computed value. With
     * no ApplianceInfo, only the firmware is stored and no flag changes.
     */
    public void setFirmware(Firmware mFirmware) {
        this.mFirmware = mFirmware;
        if (getApplianceInfo() != null) {
            L.i("JUNE", "deviceId= " + getDeviceId() + "  isFirmwareCanUpdate=" + isFirmwareCanUpdate());
            getApplianceInfo().setFirmwareCanUpdate(isFirmwareCanUpdate());
            getApplianceInfo().setFirmwareUpdateNeedRemind(isFirmwareCanUpdate());
        }
    }

    /**
     * Returns false when no ApplianceInfo is set. Otherwise it reports the stored flag, which
     * setFirmware last wrote.
     */
    public boolean isFirmwareUpdateNeedRemind() {
        if (getApplianceInfo() != null) {
            L.i("JUNE", "deviceId= " + getDeviceId() + "  isFirmwareUpdateNeedRemind=" + getApplianceInfo().isFirmwareUpdateNeedRemind());
            return getApplianceInfo().isFirmwareUpdateNeedRemind();
        }
        return false;
    }

    /**
     * True only when the device is online, has firmware data, and that firmware's status equals 1.
     * For example, an offline device with status 1 gives false.
     */
    private boolean isFirmwareCanUpdate() {
        return isOnline() && getFirmware() != null && getFirmware().getStatus() == 1;
    }

    public void queryFirmwareVersion(SLKCallBack back) {
        Manager.getInstance().requestFirmwareVersion(this, back);
    }

    public void queryFirmwareVersion() {
        queryFirmwareVersion(null);
    }

    public DMBean getDMBean() {
        return mDMBean;
    }

    public void setDMBean(DMBean DMBean) {
        this.mDMBean = DMBean;
    }

    public DMWaterLevel getDMWaterLevel() {
        return mDMWaterLevel;
    }

    public void setDMWaterLevel(DMWaterLevel DMWaterLevel) {
        this.mDMWaterLevel = DMWaterLevel;
    }

    /**
     * True only when B5 is a DeHumiFunctions with hasWaterFullAdjust set. This gates the DM query
     * and update methods.
     */
    public boolean isDM() {
        return getB5() != null && getB5() instanceof DeHumiFunctions && ((DeHumiFunctions) getB5()).hasWaterFullAdjust;
    }
}
