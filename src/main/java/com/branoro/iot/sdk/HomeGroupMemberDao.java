/*
 * Stores and reads a user's family memberships in one SQL table whose primary key is the pair of
 * family ID and user ID, so a user has at most one row per family. Reads turn each cursor row into
 * a HomeGroupMember through fromCursor, and writes turn a MemberInfo into column values through
 * toValues. The queries themselves run through the BaseDao helpers. Several public methods are
 * aliases that forward to query, insert or delete.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership table: which user belongs to which family, with role and default flag. Keyed by
 * family ID and user ID. Rows are read back as HomeGroupMember, which is a MemberInfo.
 */
public class HomeGroupMemberDao extends BaseDao {

    private static final String TABLE = "sdk_home_group_member";

    @Override
    protected String getCreateSql() {
        // The composite primary key keeps each family and user pair unique; is_default holds 0 or
        // 1 in an INTEGER column.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (family_id TEXT, user_id TEXT, role_id TEXT, "
                + "family_name TEXT, is_default INTEGER, PRIMARY KEY (family_id, user_id))";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public MemberInfo findMember(String familyId, String userId) {
        return query(familyId, userId);
    }

    public MemberInfo findMemberInfo(String familyId, String userId) {
        return query(familyId, userId);
    }

    /**
     * Returns null without querying when either ID is null; otherwise it returns the first
     * matching row, and the primary key allows at most one.
     */
    public HomeGroupMember query(String familyId, String userId) {
        if (familyId == null || userId == null) {
            return null;
        }
        Cursor cursor = queryRows("family_id = ? AND user_id = ?", familyId, userId);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public List<MemberInfo> findByUser(String userId) {
        // Copied into a new list because a List<HomeGroupMember> cannot be returned as a
        // List<MemberInfo>, even though each element is one.
        return new ArrayList<MemberInfo>(queryByUserId(userId));
    }

    public List<HomeGroupMember> queryByUserId(String userId) {
        // A null user ID gives an empty, mutable list rather than null.
        List<HomeGroupMember> list = new ArrayList<>();
        if (userId == null) {
            return list;
        }
        Cursor cursor = queryRows("user_id = ?", userId);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Inserts the membership; a row of the same family and user is replaced. */
    public void insert(MemberInfo member) {
        replaceRow(toValues(member));
    }

    public void insertMemberInfo(MemberInfo member) {
        insert(member);
    }

    public void update(MemberInfo member) {
        // Rewrites all five columns of the row matched by the member's own family and user IDs, so
        // changing a member's family ID targets a different row instead of moving this one.
        updateRows(toValues(member), "family_id = ? AND user_id = ?", member.getFamilyId(), member.getUserId());
    }

    public void delete(String familyId, String userId) {
        // If either ID is null, nothing is deleted.
        if (familyId != null && userId != null) {
            deleteRows("family_id = ? AND user_id = ?", familyId, userId);
        }
    }

    public void delete(MemberInfo member) {
        if (member != null) {
            delete(member.getFamilyId(), member.getUserId());
        }
    }

    public void deleteMemberInfo(MemberInfo member) {
        delete(member);
    }

    public void removeUserFromFamily(String familyId, String userId) {
        delete(familyId, userId);
    }

    private static ContentValues toValues(MemberInfo member) {
        ContentValues values = new ContentValues();
        values.put("family_id", member.getFamilyId());
        values.put("user_id", member.getUserId());
        values.put("role_id", member.getRoleId());
        values.put("family_name", member.getFamilyName());
        // Stored as 1 or 0 and turned back into a boolean by getBoolean on read.
        values.put("is_default", member.isDefault() ? 1 : 0);
        return values;
    }

    private static HomeGroupMember fromCursor(Cursor cursor) {
        HomeGroupMember member = new HomeGroupMember();
        member.setFamilyId(getString(cursor, "family_id"));
        member.setUserId(getString(cursor, "user_id"));
        member.setRoleId(getString(cursor, "role_id"));
        member.setFamilyName(getString(cursor, "family_name"));
        member.setDefault(getBoolean(cursor, "is_default"));
        return member;
    }
}
