package com.branoro.iot.sdk;

import java.util.List;

/**
 * Appliances of every family of the current user, grouped by family.
 */
public class HomeListResponse {
    public List<HomeItem> homeList;

    /**
     * One family and its appliances.
     */
    public static class HomeItem {
        public String homegroupId;
        public List<HomeAppliance> applianceList;
    }

    /**
     * One appliance of a family. The SN is encrypted.
     */
    public static class HomeAppliance {
        public String sn;
        public String id;
        public String onlineStatus;
        public String type;
        public String modelNumber;
        public String name;
        public String des;
        public String masterId;
    }
}
