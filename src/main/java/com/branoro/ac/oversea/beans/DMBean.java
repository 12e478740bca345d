package com.branoro.ac.oversea.beans;

import java.io.Serializable;

/**
 * Set-up data of a dehumidifier with adjustable water-full level ("DM"), kept by the cloud
 * (/appliance/getDmParameter) and sent back with /appliance/setDmParameter.
 * {"applianceId":"..","location":"us"}
 */
public class DMBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String applianceId;
    /** Market the unit is set up for ("us" shows the strongest mode as "Max"). */
    private String location;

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

    @Override
    public String toString() {
        return "DMBean{applianceId='" + applianceId + "', location='" + location + "'}";
    }
}
