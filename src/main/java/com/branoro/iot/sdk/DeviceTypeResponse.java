package com.branoro.iot.sdk;

import java.util.List;

/**
 * Appliance types known to the cloud and their display names.
 */
public class DeviceTypeResponse {
    public List<DeviceTypeItem> list;

    /**
     * One appliance type (e.g. "0xAC") and its name.
     */
    public static class DeviceTypeItem {
        public String type;
        public String name;
    }
}
