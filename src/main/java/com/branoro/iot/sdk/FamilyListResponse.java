package com.branoro.iot.sdk;

import java.util.List;

/**
 * Families (home groups) of the current user.
 */
public class FamilyListResponse {
    public List<FamilyItem> list;

    /**
     * One family with the user's role ("1001" owner, "1002" member) and default flag ("1"); static so JSON binders can create it.
     */
    public static class FamilyItem {
        public String id;
        public String name;
        public String number;
        public String createTime;
        public String coordinate;
        public String address;
        public String profilePicUrl;
        public String des;
        public String isDefault;
        public String roleId;
    }
}
