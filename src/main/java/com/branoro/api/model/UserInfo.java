/*
 * Serializable profile of the signed-in user, filled field by field through its setters. Getters
 * exist only for the id, nickname, email and picture link, and toString prints just id, nickName
 * and email.
 */
package com.branoro.api.model;

import java.io.Serializable;

/**
 * Profile of the signed-in user, filled from the SDK's user info.
 */
public class UserInfo implements Serializable {

    /**
     * Kept fixed so that a serialized UserInfo still reads back after fields are added; changing
     * it makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickName;
    private String email;
    /**
     * mobile, sex, age, address, registerTime and phone are written by their setters and have no
     * getter in this class.
     */
    private String mobile;
    private String sex;
    private String age;
    private String address;
    private String registerTime;
    private String phone;
    private String profilePicUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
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

    @Override
    public String toString() {
        return "UserInfo{id='" + id + "', nickName='" + nickName + "', email='" + email + "'}";
    }
}
