/*
 * Adds the requesting user's account and ID to the shared appliance fields, and the object travels
 * between components as a Parcelable. The parcel holds the base fields first and these two strings
 * after them, so reading and writing must keep the same order.
 */
package com.branoro.aircondition.obm.beans;

import android.os.Parcel;

/**
 * A request from another user to share one of this user's appliances (SDK event 12291).
 */
public class ShareApplyData extends SharedDevice {

    private String userAccount;
    private String userID;

    public ShareApplyData() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: the base class's seven strings, then the
     * account, then the ID. Swapping any step shifts every later field.
     */
    protected ShareApplyData(Parcel in) {
        super(in);
        userAccount = in.readString();
        userID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userAccount);
        dest.writeString(userID);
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

    @Override
    public String toString() {
        return "ShareApplyData{userAccount=" + userAccount + ", userID=" + userID + ", " + super.toString() + "}";
    }
}
