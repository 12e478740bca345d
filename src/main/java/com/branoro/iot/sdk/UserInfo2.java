package com.branoro.iot.sdk;

/**
 * A user's profile as the cloud answers it.
 */
public class UserInfo2 {
    public String id;
    public String nickname;
    public String mobile;
    public String email;
    public String sex;
    public String age;
    public String address;
    public String phone;
    public String registerTime;
    public String profilePicUrl;
    public String signature;
}
