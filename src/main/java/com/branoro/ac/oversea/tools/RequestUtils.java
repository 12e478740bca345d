package com.branoro.ac.oversea.tools;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.branoro.aircondition.obm.BuildConfig;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.message.ServerPath;

/**
 * The app's cloud service calls.
 * <ul>
 * <li>request(path, json|bean, callback): POSTs the JSON to the service host (ServerPath, the EU
 * host on EU builds) + path; the answer text comes to callback.onComplete as a Bundle under
 * "data" (a ResultModel envelope), failures to onError.</li>
 * <li>request(context, url, json, handler): POSTs to a full URL (BaseRequestUtils).</li>
 * <li>send(applianceId, body, callback): sends a device frame through the SDK.</li>
 * </ul>
 * The {@code branoro.server} property redirects every call (see BaseRequestUtils).
 */
public class RequestUtils {

    public static final String KEY_DATA = "data";
    public static final int ERROR_HTTP = -1;

    public static String getServiceBaseUrl() {
        return "https://" + (BuildConfig.EU_SITE ? ServerPath.SERVICE_HOST_EU : ServerPath.SERVICE_HOST_US);
    }

    public static void request(String path, Object body, MSmartDataCallback<Bundle> callback) {
        request(path, body == null ? "{}" : JSON.toJSONString(body), callback);
    }

    public static void request(String path, String json, final MSmartDataCallback<Bundle> callback) {
        String url = getServiceBaseUrl() + (path.startsWith("/") ? path : "/" + path);
        BaseRequestUtils.request(null, url, null, json, new ResponseIncludeErrorHandler() {
            @Override
            public void DataReceive(String s) {
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_DATA, s);
                    callback.onComplete(bundle);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onError(new MSmartErrorMessage(ERROR_HTTP, errorMsg, null));
                }
            }
        });
    }

    public static void request(Context context, String url, String json, ResponseIncludeErrorHandler handler) {
        BaseRequestUtils.request(context, url, null, json, handler);
    }

    /**
     * Sends body's frame to the appliance and gives its answer frame to callback.
     */
    public static void send(String applianceId, FactoryDataBody body, MSmartDataCallback<byte[]> callback) {
        MSmartSDKHelper.getUserDeviceManager().sendDeviceData(applianceId, body.toBytes(), callback);
    }
}
