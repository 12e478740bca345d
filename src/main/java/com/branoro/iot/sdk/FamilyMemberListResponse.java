package com.branoro.iot.sdk;

import java.util.List;

/**
 * Members of a family.
 */
public class FamilyMemberListResponse {
    public List<FamilyMemberItem> list;

    /**
     * One member and role ("1001" owner).
     */
    public static class FamilyMemberItem {
        public String userId;
        public String email;
        public String mobile;
        public String nickname;
        public String profilePicUrl;
        public String roleId;
    }
}
