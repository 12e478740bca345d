/*
 * Holds the parsed list of firmware packages. Every field is a String, package size and creation
 * time included, so callers parse any numbers themselves.
 */
package com.branoro.iot.sdk;

import java.util.List;

/**
 * Firmware versions available for an appliance.
 */
public class OtaVersionResponse {
    public List<OtaVersionItem> list;

    /**
     * One firmware package.
     */
    public static class OtaVersionItem {
        public String type;
        public String version;
        public String newVersion;
        public String rule;
        public String packageSize;
        public String packageDesc;
        public String createTime;
    }
}
