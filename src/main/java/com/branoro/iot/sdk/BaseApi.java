package com.branoro.iot.sdk;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Base of the request builders. Each request goes to {@link ApiConstants#SERVER_URL} plus its path
 * and carries the common parameters: appId, src, format, language, stamp (yyyyMMddHHmmss), reqId
 * and a "sign" made with the app key (see {@link ApiRequest#sign()}). Requests of a signed-in user
 * also carry the sessionId.
 * <p>
 * When the system property "branoro.server" is set (e.g. {@code http://127.0.0.1:8080}), every
 * request keeps its path and goes to that base instead.
 */
public class BaseApi {

    public static final String SERVER_PROPERTY = "branoro.server";

    public String appId;
    public String clientType = ApiConstants.CLIENT_TYPE;
    /**
     * The app key given to MSmartSDK.initSDKWithAppID: signs the requests and salts the passwords.
     */
    public String secret;
    public String src;

    public BaseApi() {
        refresh();
    }

    /**
     * Takes appId, app key and src from the Session (they are set once the SDK is initialised).
     */
    private void refresh() {
        Session session = Session.getInstance();
        appId = session.getAppId();
        secret = session.getAppKey();
        src = session.getSrc();
    }

    /**
     * Request of the signed-in user: the common parameters and the sessionId.
     */
    public ApiRequest newRequest(String path) {
        ApiRequest request = newPathRequest(path);
        request.addParam("sessionId", Session.getInstance().getSessionId());
        return request;
    }

    /**
     * Request that needs no session (sign-in, sign-up, password reset...): the common parameters.
     */
    public ApiRequest newPathRequest(String path) {
        refresh();
        ApiRequest request = new ApiRequest(ApiConstants.SERVER_URL, path);
        request.addParam("appId", appId);
        request.addParam("src", src);
        request.addParam("format", "2");
        request.addParam("language", Locale.getDefault().toString());
        request.addParam("stamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        request.addParam("reqId", UUID.randomUUID().toString().replace("-", ""));
        request.setSignKey(secret);
        return request;
    }

    /**
     * App-level request (no user context): only the stamp and request id; the caller adds what it
     * sends, appId included.
     */
    public ApiRequest newAppRequest(String path) {
        refresh();
        ApiRequest request = new ApiRequest(ApiConstants.SERVER_URL, path);
        request.addParam("stamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        request.addParam("reqId", UUID.randomUUID().toString().replace("-", ""));
        request.setSignKey(secret);
        return request;
    }

    /**
     * POST call whose answer carries no result.
     */
    protected static ApiCall<Void> voidCall(ApiRequest request) {
        return new ApiCall<Void>(request, new ResponseType<Void>(Void.class), "POST");
    }

    /**
     * @return url itself, or, when the "branoro.server" property is set, that base followed by
     * the path and query of url (a relative url is taken as a path)
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            URI uri = URI.create(url);
            if (uri.getScheme() == null) {
                return server + (url.startsWith("/") ? url : "/" + url);
            }
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String query = uri.getRawQuery();
            return server + path + (query == null ? "" : "?" + query);
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
