package com.branoro.ac.oversea.beans;

import com.branoro.util.TemperatureUtil;

import java.io.Serializable;

/**
 * The "express" (one-touch) settings the cloud keeps for an appliance: the mode, set temperature
 * (Celsius) and fan speed the unit is put into by the express button.
 * {"applianceId":"..","mode":2,"temperature":26,"fanSpeed":102}
 */
public class Express implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applianceId;
    /** DeviceStatus.mode values: 1 auto, 2 cool, 3 dry, 4 heat, 5 fan. */
    private int mode = 2;
    /** Celsius. */
    private int temperature = 26;
    /** DeviceStatus.fanSpeed values: 1..100, 102 auto. */
    private int fanSpeed = 102;
    /** temperature in the unit last asked for by toTemperature. */
    private int unitTemperature = 26;

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
        this.unitTemperature = temperature;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    /**
     * The set temperature in the unit the appliance shows: Fahrenheit when fahrenheit (status
     * tempUnit 1), else Celsius. The value is also kept as unitTemperature.
     */
    public int toTemperature(boolean fahrenheit) {
        if (!fahrenheit) {
            unitTemperature = temperature;
            return unitTemperature;
        }
        String converted = TemperatureUtil.centigrade2Fahrenheit(temperature + ".0");
        try {
            unitTemperature = Integer.parseInt(converted);
        } catch (NumberFormatException e) {
            // Outside the lookup table the value comes back unchanged; convert it directly.
            unitTemperature = Math.round(temperature * 9f / 5f + 32f);
        }
        return unitTemperature;
    }

    public byte toMode() {
        return (byte) mode;
    }

    public int toFanSpeed() {
        return fanSpeed;
    }

    @Override
    public String toString() {
        return "Express{applianceId='" + applianceId + "', mode=" + mode + ", temperature=" + temperature
                + ", fanSpeed=" + fanSpeed + ", unitTemperature=" + unitTemperature + '}';
    }
}
