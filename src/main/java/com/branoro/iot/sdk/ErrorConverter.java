package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * Turns a failed {@link ApiResponse} into the {@link MSmartErrorMessage} the callbacks get: error
 * code and sub error code are the server's errorCode (or the SDK's transport code when no answer
 * came), the message is the server's msg.
 */
public class ErrorConverter {

    private ErrorConverter() {
    }

    public static MSmartErrorMessage convert(ApiResponse<?> response) {
        if (response == null) {
            return new MSmartErrorMessage(ApiConstants.CODE_NETWORK_ERROR, "No response", null);
        }
        int code = response.getCode();
        int subCode = code == ApiConstants.CODE_HTTP_ERROR ? response.getHttpStatus() : code;
        return new MSmartErrorMessage(code, subCode, response.getMessage(), null);
    }

    /**
     * Same as {@link #convert(ApiResponse)}.
     */
    public static MSmartErrorMessage toErrorMessage(ApiResponse<?> response) {
        return convert(response);
    }
}
