package com.branoro.aircondition.obm.beans;

/**
 * Envelope of the app's own web answers: {"errCode":0,"errMsg":"...","result":...}.
 * errCode 0 means success.
 */
public class ResponseData<T> {

    public int errCode = -1;
    public String errMsg;
    public T result;

    @Override
    public String toString() {
        return "ResponseData{errCode=" + errCode + ", errMsg='" + errMsg + "', result=" + result + "}";
    }
}
