package com.branoro.ac.meisdk.utils;

import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.common.IBaseAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds the chat server requests: a JSON body with the request id and time, the user, family,
 * city and session the module holds, plus the request's own parameters, posted to the path on the
 * server of the current environment. The reply goes to the screen's HttpUtils.callBack.
 */
public class RequestUtils {

    public static boolean request(IBaseAction action, String path) {
        return request(action, path, null);
    }

    public static boolean request(IBaseAction action, String path, JSONObject params) {
        DataBase db = DataBase.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("reqId", UUID.randomUUID().toString().replace("-", ""));
            body.put("stamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            body.put("userId", db.getUserId());
            body.put("familyId", db.getFamilyId());
            body.put("city", db.getCity());
            body.put("sessionId", db.getSession());
            body.put("sdkVersion", db.getSdkVersion());
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    body.put(k, params.get(k));
                }
            }
        } catch (JSONException e) {
            action.printLog("request " + path + " not built: " + e.getMessage());
            return false;
        }
        action.printLog("request " + path);
        return action.post(db.getBaseUrl() + path, body.toString());
    }
}
