/*
 * Holds one device entry for a user: name, serial, role and user IDs, and whether it is bound,
 * with plain getters and setters. Implementing Serializable lets instances travel or be stored in
 * serialized form.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

public class UserDevice implements Serializable {

    public String deviceName;
    public String deviceSn;
    public String roleId;
    public String userId;
    /**
     * Starts false until setBind is called.
     */
    public boolean bind;

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBind() {
        return bind;
    }

    @Override
    public String toString() {
        // The labels differ from the field names (userID, deviceSN, roleID, isBind), so log text
        // will not match field names exactly.
        return "UserDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", userID='" + userId + '\'' +
                ", deviceSN='" + deviceSn + '\'' +
                ", roleID='" + roleId + '\'' +
                ", isBind=" + bind +
                '}';
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
