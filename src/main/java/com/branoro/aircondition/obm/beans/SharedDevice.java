/*
 * Base of the share request and share answer beans. It holds seven strings that describe an
 * appliance and the note sent with it, and writes them to a Parcel and reads them back in one
 * fixed order. Subclasses supply the CREATOR and extend that order by appending their own fields
 * after these.
 */
package com.branoro.aircondition.obm.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The appliance a share request or a share answer is about, with the note that came with it.
 */
public abstract class SharedDevice implements Parcelable {

    private String tips;
    private String deviceDes;
    private String deviceName;
    private String deviceType;
    private String deviceID;
    private String deviceSN;
    private String deviceSubType;

    protected SharedDevice() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. A subclass reads its extra
     * fields only after this returns, so a field added here must take the same place in both
     * methods.
     */
    protected SharedDevice(Parcel in) {
        tips = in.readString();
        deviceDes = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        deviceID = in.readString();
        deviceSN = in.readString();
        deviceSubType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tips);
        dest.writeString(deviceDes);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(deviceID);
        dest.writeString(deviceSN);
        dest.writeString(deviceSubType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setDeviceDes(String deviceDes) {
        this.deviceDes = deviceDes;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    @Override
    public String toString() {
        return "tips=" + tips + ", deviceDes=" + deviceDes + ", deviceName=" + deviceName + ", deviceType="
                + deviceType + ", deviceID=" + deviceID + ", deviceSN=" + deviceSN + ", deviceSubType=" + deviceSubType;
    }
}
