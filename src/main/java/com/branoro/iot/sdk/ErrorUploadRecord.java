/*
 * Holds one failed-operation record in public fields that the constructor sets; the two TYPE_
 * constants give the values used for type.
 */
package com.branoro.iot.sdk;

/**
 * Telemetry record of a failed operation, sent by {@link RecordUploader}.
 */
public class ErrorUploadRecord {

    public static final String TYPE_ERROR = "error";
    public static final String TYPE_LOGIN_ERROR = "loginError";

    public String type;
    public int errorCode;
    public int subErrorCode;
    public String errorMessage;
    public String userId;
    public long time;

    public ErrorUploadRecord(String type, int errorCode, int subErrorCode, String errorMessage, String userId,
                             long time) {
        this.type = type;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
        this.userId = userId;
        this.time = time;
    }

    @Override
    public String toString() {
        // userId and time are left out, so the text shows only the type, codes and message.
        return "ErrorUploadRecord{type=" + type + ", errorCode=" + errorCode + ", subErrorCode=" + subErrorCode
                + ", errorMessage='" + errorMessage + "'}";
    }
}
