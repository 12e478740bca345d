package com.branoro.api.model;

import com.branoro.iot.sdk.Session;

import java.io.Serializable;

/**
 * The signed-in account: its id, nickname and the session the SDK opened for it.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String nickname;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The session id of the SDK's current sign-in, or null when nobody is signed in.
     */
    public String getSessionId() {
        return Session.getInstance().isLoggedIn() ? Session.getInstance().getSessionId() : null;
    }
}
