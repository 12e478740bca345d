/*
 * Adds the owner's account, ID and decision to the shared appliance fields, as a Parcelable that
 * writes the base fields first. Only setters are given, so the code that builds the object fills
 * it, and it is read back through the parcel or toString.
 */
package com.branoro.aircondition.obm.beans;

import android.os.Parcel;

/**
 * The owner's answer to this user's share request (SDK event 12292).
 */
public class ShareApplyResponse extends SharedDevice {

    private String ownerAccount;
    private String ownerID;
    private boolean accept;

    public ShareApplyResponse() {
    }

    protected ShareApplyResponse(Parcel in) {
        super(in);
        ownerAccount = in.readString();
        ownerID = in.readString();
        // The flag travels as one byte, written as 1 for accept and 0 otherwise. Any non-zero byte
        // reads back as true.
        accept = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ownerAccount);
        dest.writeString(ownerID);
        dest.writeByte((byte) (accept ? 1 : 0));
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

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    @Override
    public String toString() {
        return "ShareApplyResponse{ownerAccount=" + ownerAccount + ", ownerID=" + ownerID + ", accept=" + accept + ", "
                + super.toString() + "}";
    }
}
