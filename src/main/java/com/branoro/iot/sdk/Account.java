/*
 * Plain profile record of one user that AccountDao maps field by field onto the columns of its
 * account table. AccountDao writes each getter's value to its column and builds a new Account from
 * a row through the setters. Unlike UserInfo, it is not Serializable.
 */
package com.branoro.iot.sdk;

/**
 * A user's profile as kept in the local database (table "account", keyed by user id).
 */
public class Account {

    /**
     * Key of the account table row; AccountDao finds and updates rows by this value, and findById
     * returns null when it is null.
     */
    private String userId;
    private String nickname;
    private String mobile;
    private String email;
    private String sex;
    private String age;
    private String address;
    /**
     * phone is its own column, apart from mobile, and AccountDao copies each of them separately.
     */
    private String phone;
    private String profilePicUrl;
    private String signature;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return "1" male, "2" female, as the cloud sends it
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Prints only userId, nickname and email and leaves the other fields out of the text.
     */
    @Override
    public String toString() {
        return "Account{userId='" + userId + "', nickname='" + nickname + "', email='" + email + "'}";
    }
}
