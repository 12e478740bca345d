package com.branoro.aircondition.obm.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request from another user to share one of this user's appliances (SDK event 12291).
 */
public class ShareApplyData implements Parcelable {

    private String userAccount;
    private String userID;
    private String tips;
    private String deviceDes;
    private String deviceName;
    private String deviceType;
    private String deviceID;
    private String deviceSN;
    private String deviceSubType;

    public ShareApplyData() {
    }

    protected ShareApplyData(Parcel in) {
        userAccount = in.readString();
        userID = in.readString();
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
        dest.writeString(userAccount);
        dest.writeString(userID);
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
        return 0;
    }

    public static final Creator<ShareApplyData> CREATOR = new Creator<ShareApplyData>() {
        @Override
        public ShareApplyData createFromParcel(Parcel in) {
            return new ShareApplyData(in);
        }

        @Override
        public ShareApplyData[] newArray(int size) {
            return new ShareApplyData[size];
        }
    };

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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
        return "ShareApplyData{" + "userAccount=" + userAccount + ", " + "userID=" + userID + ", " + "tips=" + tips + ", " + "deviceDes=" + deviceDes + ", " + "deviceName=" + deviceName + ", " + "deviceType=" + deviceType + ", " + "deviceID=" + deviceID + ", " + "deviceSN=" + deviceSN + ", " + "deviceSubType=" + deviceSubType + "}";
    }
}
