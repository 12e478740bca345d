/*
 * Plain holder for one privacy-agreement record. Every field is a String kept exactly as set, with
 * no checks or defaults. So any field may be null until it is set or read back.
 */
package com.branoro.ac.oversea.beans;

/**
 * Privacy agreement record: sent to /privacy/insertAgree and /privacy/queryAgree, read back from
 * the query. isAgree "1" = agreed, "2" = refused.
 */
public class GDPR {

    private String userName;
    private String appId;
    private String privacyVersion;
    private String isAgree;
    private String userInfo;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public String getIsAgree() {
        return isAgree;
    }

    public void setIsAgree(String isAgree) {
        this.isAgree = isAgree;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Prints all five fields as they are, including userName and userInfo, with null shown as
        // the text null.
        return "GDPR{userName='" + userName + "', appId='" + appId + "', privacyVersion='" + privacyVersion
                + "', isAgree='" + isAgree + "', userInfo='" + userInfo + "'}";
    }
}
