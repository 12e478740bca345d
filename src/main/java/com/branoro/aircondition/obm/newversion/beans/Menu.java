/*
 * Describes one feature menu entry: its label, type key, on/off state, whether turning it on is
 * allowed, and a numeric id. Status reads and writes go to the linked Device rather than being
 * stored here.
 */
package com.branoro.aircondition.obm.newversion.beans;

import com.branoro.api.command.DeviceStatus;

public class Menu {

    public String tagTxt;
    private String typeStr;
    private boolean isOn = false;
    private Device mDevice;
    private int id;
    private boolean isOnEnable = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagTxt() {
        return tagTxt;
    }

    public void setTagTxt(String tagTxt) {
        this.tagTxt = tagTxt;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public boolean isOnEnable() {
        return isOnEnable;
    }

    public void setOnEnable(boolean onEnable) {
        isOnEnable = onEnable;
    }

    /**
     * Returns null when no device is linked, or when the device's status is not a DeviceStatus
     * (including a null status).
     */
    public DeviceStatus getStatus() {
        if (getDevice() != null && getDevice().getStatus() instanceof DeviceStatus) {
            return ((DeviceStatus) getDevice().getStatus());
        }
        return null;
    }

    /**
     * Uses Device's one-argument setStatus, so status listeners are not notified. Without a linked
     * device, the value is dropped.
     */
    public void setStatus(DeviceStatus status) {
        if (getDevice() != null) {
            getDevice().setStatus(status);
        }
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device mDevice) {
        this.mDevice = mDevice;
    }
}
