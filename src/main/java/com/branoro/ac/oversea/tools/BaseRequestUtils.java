package com.branoro.ac.oversea.tools;

import android.content.Context;
import android.os.Looper;

import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.util.L;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.branoro.iot.sdk.BaseApi;
import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * JSON POST requests to full URLs (android-async-http). The answer text goes to
 * handler.DataReceive on the calling thread's looper (else the main thread); a failure goes to
 * handler.onError.
 * <p>
 * When the system property {@code branoro.server} is set (e.g. {@code http://127.0.0.1:8080}),
 * every request goes to that base instead of the URL's own scheme, host and port; the path and
 * query stay.
 */
public class BaseRequestUtils {

    private static final String TAG = "BaseRequestUtils";
    private static final int TIMEOUT_MS = 15000;

    private static AsyncHttpClient sClient;

    private static synchronized AsyncHttpClient getClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            sClient.setTimeout(TIMEOUT_MS);
            sClient.setMaxRetriesAndTimeout(0, TIMEOUT_MS);
        }
        return sClient;
    }

    /**
     * url redirected to the {@code branoro.server} base when that property is set.
     */
    public static String resolveUrl(String url) {
        return BaseApi.resolveUrl(url);
    }

    public static void request(Context context, String url, Header[] headers, String body, final ResponseIncludeErrorHandler handler) {
        final String target = resolveUrl(url);
        L.i(TAG, "POST " + target + " body=" + body);
        StringEntity entity = new StringEntity(body == null ? "" : body, ContentType.APPLICATION_JSON);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(looper) {
            @Override
            public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody) {
                String text = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
                L.i(TAG, "answer " + statusCode + " " + target + ": " + text);
                if (handler != null) {
                    handler.DataReceive(text);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] responseHeaders, byte[] responseBody, Throwable error) {
                String text = responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8);
                String message = "HTTP " + statusCode + (error != null ? " " + error.getMessage() : "")
                        + (text != null ? " " + text : "");
                L.i(TAG, "failed " + target + ": " + message);
                if (handler != null) {
                    handler.onError(message);
                }
            }
        };
        getClient().post(context, target, headers, entity, ContentType.APPLICATION_JSON.getMimeType(), responseHandler);
    }
}
