package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Makes the telemetry records. A null error gives a null record, which the uploader skips.
 */
public class RecordFactory {

    private static final RecordFactory INSTANCE = new RecordFactory();

    private RecordFactory() {
    }

    public static RecordFactory getInstance() {
        return INSTANCE;
    }

    public ErrorUploadRecord createErrorRecord(MSmartErrorMessage error) {
        return build(ErrorUploadRecord.TYPE_ERROR, error);
    }

    /**
     * Same as {@link #createErrorRecord(MSmartErrorMessage)}.
     */
    public ErrorUploadRecord createRecord(MSmartErrorMessage error) {
        return createErrorRecord(error);
    }

    /**
     * Same as {@link #createErrorRecord(MSmartErrorMessage)}.
     */
    public ErrorUploadRecord create(MSmartErrorMessage error) {
        return createErrorRecord(error);
    }

    public ErrorUploadRecord createLoginErrorRecord(MSmartErrorMessage error) {
        return build(ErrorUploadRecord.TYPE_LOGIN_ERROR, error);
    }

    /**
     * @param elapsedMs how long the sign-in took, in milliseconds
     */
    public LoginRecord createLoginRecord(String account, long elapsedMs) {
        return new LoginRecord(account, Session.getInstance().getUserId(), elapsedMs, System.currentTimeMillis());
    }

    private ErrorUploadRecord build(String type, MSmartErrorMessage error) {
        if (error == null) {
            return null;
        }
        return new ErrorUploadRecord(type, error.getErrorCode(), error.getSubErrorCode(), error.getErrorMessage(),
                Session.getInstance().getUserId(), System.currentTimeMillis());
    }
}
