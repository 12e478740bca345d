package com.branoro.iot.sdk;

/**
 * The login record of the signed-in user: user ID and account name (the password is not kept).
 */
public class AccountInfo {

    private String userId;
    private String account;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
