package com.branoro.iot.sdk;

/**
 * The relation of an appliance to a family, stored by MemberDao. A relation is found by the
 * appliance SN, or by its device ID where only that is known.
 */
public class FamilyMember {

    private String familyId;
    private String sn;
    private String deviceId;
    private boolean activated;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /** Same flag as activated. */
    public void setActive(boolean active) {
        this.activated = active;
    }
}
