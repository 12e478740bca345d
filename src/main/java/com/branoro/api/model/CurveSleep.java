package com.branoro.api.model;

import java.io.Serializable;

/**
 * A sleep curve kept by the cloud for an air conditioner: a set point per hour of the night that
 * the cloud applies while the curve runs.
 */
public class CurveSleep implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_OFF = 1;

    private String curveId;
    /** Mode the curve runs in (2 cool, 4 heat). */
    private byte curveMode;
    /** 2 while the curve runs, otherwise off. */
    private int curveStatus = STATUS_OFF;
    /** Set points, one per hour, comma separated (e.g. "26,26,27,27,28,28,28,27"). */
    private String curveData;

    public String getCurveId() {
        return curveId;
    }

    public void setCurveId(String curveId) {
        this.curveId = curveId;
    }

    public byte getCurveMode() {
        return curveMode;
    }

    public void setCurveMode(byte curveMode) {
        this.curveMode = curveMode;
    }

    public int getCurveStatus() {
        return curveStatus;
    }

    public void setCurveStatus(int curveStatus) {
        this.curveStatus = curveStatus;
    }

    public String getCurveData() {
        return curveData;
    }

    public void setCurveData(String curveData) {
        this.curveData = curveData;
    }

    @Override
    public String toString() {
        return "CurveSleep{curveId='" + curveId + "', curveMode=" + curveMode + ", curveStatus=" + curveStatus
                + ", curveData='" + curveData + "'}";
    }
}
