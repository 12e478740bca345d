package com.branoro.iot.sdk;

import java.util.List;

/**
 * Appliances of one family.
 */
public class ApplianceListResponse {
    public List<ApplianceItem> list;

    /**
     * One appliance. The SN is encrypted.
     */
    public static class ApplianceItem {
        public String sn;
        public String id;
        public String onlineStatus;
        public String type;
        public String modelNumber;
        public String name;
        public String des;
        public String modelName;
        public String activeStatus;
    }
}
