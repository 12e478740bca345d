package com.branoro.aircondition.obm.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The owner's answer to this user's share request (SDK event 12292).
 */
public class ShareApplyResponse implements Parcelable {

    private String ownerAccount;
    private String ownerID;
    private String tips;
    private String deviceDes;
    private String deviceName;
    private String deviceType;
    private String deviceID;
    private String deviceSN;
    private String deviceSubType;
    private boolean accept;

    public ShareApplyResponse() {
    }

    protected ShareApplyResponse(Parcel in) {
        ownerAccount = in.readString();
        ownerID = in.readString();
        tips = in.readString();
        deviceDes = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        deviceID = in.readString();
        deviceSN = in.readString();
        deviceSubType = in.readString();
        accept = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ownerAccount);
        dest.writeString(ownerID);
        dest.writeString(tips);
        dest.writeString(deviceDes);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(deviceID);
        dest.writeString(deviceSN);
        dest.writeString(deviceSubType);
        dest.writeByte((byte) (accept ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareApplyResponse> CREATOR = new Creator<ShareApplyResponse>() {
        @Override
        public ShareApplyResponse createFromParcel(Parcel in) {
            return new ShareApplyResponse(in);
        }

        @Override
        public ShareApplyResponse[] newArray(int size) {
            return new ShareApplyResponse[size];
        }
    };

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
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

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    @Override
    public String toString() {
        return "ShareApplyResponse{" + "ownerAccount=" + ownerAccount + ", " + "ownerID=" + ownerID + ", " + "tips=" + tips + ", " + "deviceDes=" + deviceDes + ", " + "deviceName=" + deviceName + ", " + "deviceType=" + deviceType + ", " + "deviceID=" + deviceID + ", " + "deviceSN=" + deviceSN + ", " + "deviceSubType=" + deviceSubType + ", " + "accept=" + accept + "}";
    }
}
