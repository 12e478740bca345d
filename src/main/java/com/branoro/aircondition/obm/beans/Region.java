/*
 * Plain holder of a region's code and display name. It is filled either through the two-argument
 * constructor or through the no-argument one followed by the setters.
 */
package com.branoro.aircondition.obm.beans;

/**
 * The region the signed-in user has chosen (regionCode is the country code, e.g. "US").
 */
public class Region {

    private String regionCode;
    private String regionName;

    public Region() {
    }

    public Region(String regionCode, String regionName) {
        this.regionCode = regionCode;
        this.regionName = regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public String toString() {
        // Both values are quoted, and a missing one prints as the word null, so the result is
        // meant for log lines and not for display.
        return "Region{regionCode='" + regionCode + "', regionName='" + regionName + "'}";
    }
}
