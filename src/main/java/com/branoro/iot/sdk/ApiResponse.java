package com.branoro.iot.sdk;

/**
 * Outcome of one request. code is the server's errorCode (0 = success) or one of the transport
 * codes in {@link ApiConstants} (no connection, HTTP error, unreadable answer). data is the parsed
 * "result" of the answer and body the answer as received.
 */
public class ApiResponse<T> {

    private int code;
    private String message;
    private T data;
    private String body;
    private int httpStatus;

    public ApiResponse(int code, String message, T data, String body, int httpStatus) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.body = body;
        this.httpStatus = httpStatus;
    }

    public boolean isSuccess() {
        return code == ApiConstants.CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * @return the raw answer body (JSON text), or null when nothing was received
     */
    public String getBody() {
        return body;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message='" + message + "', httpStatus=" + httpStatus
                + ", body=" + body + "}";
    }
}
