/*
 * Holds the three envelope fields as plain Strings. Only isSuccess interprets them.
 */
package com.branoro.ac.oversea.beans;

/**
 * Envelope of the web answers: {"errCode":"0","errMsg":"...","result":"<json text>"}.
 * errCode "0" means success; result carries the payload as JSON text.
 */
public class ResultModel {

    private String errCode;
    private String errMsg;
    private String result;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Exact text match with the constant first. A null errCode gives false rather than throwing,
     * and "00" or " 0" also count as failure.
     */
    public boolean isSuccess() {
        return "0".equals(errCode);
    }

    @Override
    public String toString() {
        return "ResultModel{errCode='" + errCode + "', errMsg='" + errMsg + "', result='" + result + "'}";
    }
}
