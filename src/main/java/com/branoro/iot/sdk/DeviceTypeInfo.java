package com.branoro.iot.sdk;

/**
 * An appliance type (e.g. "0xAC") and its display name, from the cloud's type list.
 */
public class DeviceTypeInfo {

    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
