/*
 * Holds one appliance of the user's list as a serializable bean with identity, name, type text and
 * several state flags. Its accessors store and return values as given, with no checks or
 * conversion, and toString prints every field as name=value text.
 */
package com.branoro.api.model;

import java.io.Serializable;

/**
 * One appliance of the user's device list, as the SDK reports it.
 */
public class ApplianceInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized copies of this bean still be read after compatible
     * changes, such as added fields. Changing the number makes Java serialization reject any copy
     * written before the change.
     */
    private static final long serialVersionUID = 1L;

    private String applianceId;
    /** Id the appliance had before it was re-activated under a new id. */
    private String oldApplianceId;
    private String name;
    /** "0xAC" air conditioner, "0xA1" dehumidifier. */
    private String applianceType;
    private String applianceSN;
    private boolean onlineStatus;
    private boolean activeStatus;
    private boolean deviceOwner;
    private boolean firmwareCanUpdate;
    private boolean firmwareUpdateNeedRemind;

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    /**
     * Returns null until setOldApplianceId is called, for example for an appliance that was never
     * re-activated.
     */
    public String getOldApplianceId() {
        return oldApplianceId;
    }

    public void setOldApplianceId(String oldApplianceId) {
        this.oldApplianceId = oldApplianceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The type stays as text, such as "0xAC"; nothing in this class parses it into a byte, so
     * comparing it to another value means comparing strings.
     */
    public String getApplianceType() {
        return applianceType;
    }

    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    public String getApplianceSN() {
        return applianceSN;
    }

    public void setApplianceSN(String applianceSN) {
        this.applianceSN = applianceSN;
    }

    /**
     * Each boolean field defaults to false until its setter runs, so a freshly built object reads
     * as offline, inactive and not owned by the user.
     */
    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(boolean activeStatus) {
        this.activeStatus = activeStatus;
    }

    public boolean isDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(boolean deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public void setFirmwareCanUpdate(boolean firmwareCanUpdate) {
        this.firmwareCanUpdate = firmwareCanUpdate;
    }

    public boolean isFirmwareUpdateNeedRemind() {
        return firmwareUpdateNeedRemind;
    }

    public void setFirmwareUpdateNeedRemind(boolean firmwareUpdateNeedRemind) {
        this.firmwareUpdateNeedRemind = firmwareUpdateNeedRemind;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unset name prints as name='null'.
        // Booleans print bare, for example onlineStatus=false.
        return "ApplianceInfo{" +
                "applianceId='" + applianceId + '\'' +
                ", oldApplianceId='" + oldApplianceId + '\'' +
                ", name='" + name + '\'' +
                ", applianceType='" + applianceType + '\'' +
                ", applianceSN='" + applianceSN + '\'' +
                ", onlineStatus=" + onlineStatus +
                ", activeStatus=" + activeStatus +
                ", deviceOwner=" + deviceOwner +
                ", firmwareCanUpdate=" + firmwareCanUpdate +
                ", firmwareUpdateNeedRemind=" + firmwareUpdateNeedRemind +
                '}';
    }
}
