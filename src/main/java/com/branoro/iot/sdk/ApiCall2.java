package com.branoro.iot.sdk;

/**
 * A request together with its outcome. {@link ApiCall#execute(ResponseListener)} returns it; after a
 * synchronous execute the response is there at once.
 */
public class ApiCall2<T> {

    protected final ApiRequest request;
    protected final ResponseType<T> responseType;
    protected final String method;
    protected volatile ApiResponse<T> response;

    public ApiCall2(ApiRequest request, ResponseType<T> responseType, String method) {
        this.request = request;
        this.responseType = responseType;
        this.method = method;
    }

    /**
     * @return the outcome, or null while the request has not finished
     */
    public ApiResponse<T> getResponse() {
        return response;
    }

    /**
     * Same as {@link #getResponse()}.
     */
    public ApiResponse<T> getResult() {
        return response;
    }
}
