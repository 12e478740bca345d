package com.branoro.ac.oversea.beans;

import java.io.Serializable;

/**
 * Water level of a DM dehumidifier's tank, computed by the cloud (/appliance/computeDmWaterLevel).
 * All values are numeric text.
 */
public class DMWaterLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applianceId;
    /** Fill level, percent of the full level. */
    private String waterLevel;
    /** Hours until the tank is full at the current rate. */
    private String fullTime;
    /** Water in the tank, litres. */
    private String absoluteWaterLevel;

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }

    public String getFullTime() {
        return fullTime;
    }

    public void setFullTime(String fullTime) {
        this.fullTime = fullTime;
    }

    public String getAbsoluteWaterLevel() {
        return absoluteWaterLevel;
    }

    public void setAbsoluteWaterLevel(String absoluteWaterLevel) {
        this.absoluteWaterLevel = absoluteWaterLevel;
    }

    @Override
    public String toString() {
        return "DMWaterLevel{applianceId='" + applianceId + "', waterLevel='" + waterLevel + "', fullTime='"
                + fullTime + "', absoluteWaterLevel='" + absoluteWaterLevel + "'}";
    }
}
