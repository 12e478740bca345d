package com.branoro.iot.sdk;

/**
 * Cloud API settings: the base address, the client type, the answer codes the SDK itself gives
 * and the account paths shared by the request builders.
 */
public class ApiConstants {

    /**
     * Base address of the SDK's cloud API. The "branoro.server" system property redirects it (see
     * {@link BaseApi#resolveUrl(String)}).
     */
    public static final String SERVER_URL = "https://service-us.example/";

    /**
     * Client type sent with the requests: 1 = Android.
     */
    public static final String CLIENT_TYPE = "1";

    /**
     * When true, passwords go in the newer form only (login sends encryptVersion=1 and no iampwd).
     */
    public static boolean encryptEnabled = false;

    /**
     * errorCode of a successful answer.
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * No connection, timeout or other I/O failure: the server gave no answer.
     */
    public static final int CODE_NETWORK_ERROR = -1;
    /**
     * The server answered with an HTTP status other than 2xx.
     */
    public static final int CODE_HTTP_ERROR = -2;
    /**
     * The answer could not be read as the expected JSON.
     */
    public static final int CODE_PARSE_ERROR = -3;
    /**
     * An SDK event handler failed while handling an event.
     */
    public static final int CODE_EVENT_ERROR = -4;

    /**
     * Account paths, relative to {@link #SERVER_URL}.
     */
    public interface ApiPaths {
        String LOGIN = "user/login";
        String LOGIN_THIRD_PARTY = "user/third/login";
        String THIRD_PARTY_BIND = "user/third/bind";
        String THIRD_PARTY_TOKEN_BIND = "user/third/token/bind";
        String REGISTER_BY_EMAIL = "user/register/email";
        String REGISTER_BY_MOBILE = "user/register/mobile";
        String CHANGE_PASSWORD = "user/password/modify";
    }
}
