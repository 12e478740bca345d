package com.branoro.ac.meisdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat server reply: {"errorCode": "0", "msg": "...", "result": ...}. errorCode "0" is success;
 * the result is kept as JSON text.
 */
public class ResultModel {

    public static final String CODE_SUCCESS = "0";

    private String errorCode;
    private String msg;
    private ResultObj resultObj;

    public static ResultModel parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        ResultModel model = new ResultModel();
        // A reply without a code counts as failed ("-1"), never as success.
        model.errorCode = json.has("errorCode") ? String.valueOf(json.get("errorCode")) : "-1";
        model.msg = json.optString("msg", null);
        Object result = json.opt("result");
        model.resultObj = new ResultObj(result == null || result == JSONObject.NULL ? null : result.toString());
        return model;
    }

    /** A reply made on this side when the server could not be read (e.g. HTTP status). */
    public static ResultModel error(String errorCode, String msg) {
        ResultModel model = new ResultModel();
        model.errorCode = errorCode;
        model.msg = msg;
        model.resultObj = new ResultObj(null);
        return model;
    }

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(errorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public ResultObj getResultObj() {
        return resultObj;
    }

    @Override
    public String toString() {
        return "ResultModel{errorCode=" + errorCode + ", msg=" + msg + ", result=" + resultObj.getResult() + "}";
    }

    /** The "result" part of a reply, as JSON text (null when absent). */
    public static class ResultObj {
        private final String result;

        public ResultObj(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }
}
