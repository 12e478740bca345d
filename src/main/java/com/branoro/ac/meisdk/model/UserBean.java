package com.branoro.ac.meisdk.model;

/**
 * The host app's signed-in user as the chat module sees it.
 */
public class UserBean {

    private String userId;
    private String userPicUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }
}
