package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Outcome of a login id lookup, carried from the background to the main thread: the id, or the
 * error when the lookup failed.
 */
public class LoginIdResult {

    private String loginId;
    private MSmartErrorMessage errorMessage;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public MSmartErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(MSmartErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
