package com.branoro.iot.sdk.openapi.common;

import android.os.Bundle;

/**
 * Error handed to the callbacks. errorCode is the SDK's code; subErrorCode is the detailed code,
 * for a server failure the code the server answered (e.g. 6000 account not activated, 3106
 * session expired). When no separate detail exists both carry the same value.
 */
public class MSmartErrorMessage {

    private int errorCode;
    private int subErrorCode;
    private String errorMessage;
    private Bundle extras;

    public MSmartErrorMessage(int errorCode) {
        this(errorCode, errorCode, null, null);
    }

    public MSmartErrorMessage(int errorCode, String errorMessage, Bundle extras) {
        this(errorCode, errorCode, errorMessage, extras);
    }

    public MSmartErrorMessage(int errorCode, int subErrorCode, String errorMessage, Bundle extras) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
        this.extras = extras;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "MSmartErrorMessage{errorCode=" + errorCode + ", subErrorCode=" + subErrorCode
                + ", errorMessage='" + errorMessage + "', extras=" + extras + "}";
    }
}
