package com.branoro.api.model;

import java.io.Serializable;

/**
 * A switch-on or switch-off appointment (timer) of an appliance, kept by the cloud.
 */
public class DeviceAppoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appointId;
    /** true: switches the appliance on; false: switches it off. */
    private boolean switcher;
    /** Days it repeats on, digits 1 (Monday) .. 7 (Sunday), e.g. "1,2,3,4,5". */
    private String week;
    /** true while the appointment is enabled. */
    private boolean status;
    /** 24-hour "HH:mm". */
    private String time;

    public String getAppointId() {
        return appointId;
    }

    public void setAppointId(String appointId) {
        this.appointId = appointId;
    }

    public boolean isSwitcher() {
        return switcher;
    }

    public void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }

    public String getWeek() {
        return week == null ? "" : week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "DeviceAppoint{appointId='" + appointId + "', switcher=" + switcher + ", week='" + week
                + "', status=" + status + ", time='" + time + "'}";
    }
}
