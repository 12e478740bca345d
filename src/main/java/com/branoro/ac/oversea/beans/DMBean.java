package com.branoro.ac.oversea.beans;

import java.io.Serializable;

/**
 * Set-up data of a dehumidifier with adjustable water-full level ("DM"), kept by the cloud and
 * sent back unchanged with /appliance/setDmParameter.
 * {"applianceId":"..","location":"us","tankVolume":"...","drainType":"..."}
 */
public class DMBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applianceId;
    /** Market the unit is set up for ("us" shows the strongest mode as "Max"). */
    private String location;
    /** Tank volume in litres, as text. */
    private String tankVolume;
    /** "tank" or "hose". */
    private String drainType;

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTankVolume() {
        return tankVolume;
    }

    public void setTankVolume(String tankVolume) {
        this.tankVolume = tankVolume;
    }

    public String getDrainType() {
        return drainType;
    }

    public void setDrainType(String drainType) {
        this.drainType = drainType;
    }

    @Override
    public String toString() {
        return "DMBean{applianceId='" + applianceId + "', location='" + location + "', tankVolume='" + tankVolume
                + "', drainType='" + drainType + "'}";
    }
}
