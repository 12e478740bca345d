package com.branoro.ac.oversea.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A timed action of an appliance kept by the cloud (/schedule/*): at hour:minute, once or on the
 * given week days, switch the unit on (power 1) in mode / temperature (Celsius) / fan speed, or
 * off. A Schedule made from the express settings edits those settings instead (express true).
 */
public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int REPEAT_ONCE = 1;

    private String id;
    private String applianceId;
    private int hour;
    private int minute;
    /** REPEAT_ONCE, or 2 for weekly on the week days. */
    private int repeat = REPEAT_ONCE;
    /** Days for the weekly repeat, 1 (Monday) .. 7 (Sunday). */
    private List<Integer> week = new ArrayList<>();
    private boolean enable = true;
    private int power = 1;
    private int mode = 2;
    private int temperature = 26;
    private int fanSpeed = 102;
    private boolean express;

    public Schedule() {
    }

    /**
     * The express settings as a schedule to edit; temperature stays in Celsius.
     */
    public Schedule(Express express) {
        this();
        this.express = true;
        if (express != null) {
            this.applianceId = express.getApplianceId();
            this.mode = express.getMode();
            this.temperature = express.getTemperature();
            this.fanSpeed = express.getFanSpeed();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public List<Integer> getWeek() {
        return week;
    }

    public void setWeek(List<Integer> week) {
        this.week = week;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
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
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public boolean isExpress() {
        return express;
    }

    public void setExpress(boolean express) {
        this.express = express;
    }

    @Override
    public String toString() {
        return "Schedule{id='" + id + "', applianceId='" + applianceId + "', " + hour + ":" + minute
                + ", repeat=" + repeat + ", week=" + week + ", enable=" + enable + ", power=" + power
                + ", mode=" + mode + ", temperature=" + temperature + ", fanSpeed=" + fanSpeed
                + ", express=" + express + '}';
    }
}
