package com.branoro.iot.sdk;

/**
 * A user's membership in a family, stored by HomeGroupMemberDao and keyed by family ID and user
 * ID. Role "1001" is the owner (admin), "1002" a member.
 */
public class MemberInfo {

    private String familyId;
    private String userId;
    private String roleId;
    private String familyName;
    private boolean isDefault;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /** Same field as roleId. */
    public void setRole(String role) {
        this.roleId = role;
    }

    /** An admin is the owner, role "1001"; otherwise the role is "1002". */
    public void setAdmin(boolean admin) {
        this.roleId = admin ? "1001" : "1002";
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
