/*
 * Stores which device belongs to which family, one row per relation with an auto-increment ID, and
 * maps rows to FamilyMember objects through toValues and fromCursor. Single lookups go through
 * findOne and list lookups through findList, and both close their cursor before returning. The
 * table has no unique key on SN or device ID, so insert can add duplicate relations, and updates
 * and deletes by SN or device ID affect every matching row. Many public methods are aliases of one
 * another.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The family-device relation table. Relations are found by appliance SN or device ID; update and
 * delete go by SN when the relation has one, else by device ID.
 */
public class MemberDao extends BaseDao {

    private static final String TABLE = "sdk_family_device";

    @Override
    protected String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "family_id TEXT, sn TEXT, device_id TEXT, activated INTEGER)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public List<FamilyMember> findAll() {
        return findList(null);
    }

    public FamilyMember findBySn(String sn) {
        // A null SN returns null without a query.
        return sn == null ? null : findOne("sn = ?", sn);
    }

    public FamilyMember findMemberBySn(String sn) {
        return findBySn(sn);
    }

    public FamilyMember queryByDeviceId(String deviceId) {
        return deviceId == null ? null : findOne("device_id = ?", deviceId);
    }

    /** A new, mutable list of the relations of the family. */
    public List<FamilyMember> findByFamily(String familyId) {
        // A null family ID gives an empty list without querying.
        return familyId == null ? new ArrayList<FamilyMember>() : findList("family_id = ?", familyId);
    }

    public List<FamilyMember> queryByFamilyId(String familyId) {
        return findByFamily(familyId);
    }

    public List<FamilyMember> findMembersByFamilyId(String familyId) {
        return findByFamily(familyId);
    }

    public void insert(FamilyMember member) {
        insertRow(toValues(member));
    }

    public void insertMember(FamilyMember member) {
        insert(member);
    }

    public void update(FamilyMember member) {
        // An empty SN counts as missing, so the device ID is used instead; with neither, nothing
        // is written. All four columns are rewritten, the matching key included.
        if (!TextUtils.isEmpty(member.getSn())) {
            updateRows(toValues(member), "sn = ?", member.getSn());
        } else if (member.getDeviceId() != null) {
            updateRows(toValues(member), "device_id = ?", member.getDeviceId());
        }
    }

    public void updateMember(FamilyMember member) {
        update(member);
    }

    public void delete(FamilyMember member) {
        if (member == null) {
            return;
        }
        // Picks its key the same way as update: a non-empty SN first, then the device ID.
        if (!TextUtils.isEmpty(member.getSn())) {
            deleteRows("sn = ?", member.getSn());
        } else if (member.getDeviceId() != null) {
            deleteRows("device_id = ?", member.getDeviceId());
        }
    }

    public void deleteMember(FamilyMember member) {
        delete(member);
    }

    public void deleteMemberBySn(String sn) {
        // Removes every relation with this SN, not just one.
        if (sn != null) {
            deleteRows("sn = ?", sn);
        }
    }

    public void deleteMembersByFamilyId(String familyId) {
        // Removes all device relations of the family at once.
        if (familyId != null) {
            deleteRows("family_id = ?", familyId);
        }
    }

    private FamilyMember findOne(String where, String arg) {
        // When several rows match, the first row of the cursor is returned.
        Cursor cursor = queryRows(where, arg);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private List<FamilyMember> findList(String where, String... args) {
        List<FamilyMember> list = new ArrayList<>();
        Cursor cursor = queryRows(where, args);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(FamilyMember member) {
        ContentValues values = new ContentValues();
        values.put("family_id", member.getFamilyId());
        values.put("sn", member.getSn());
        values.put("device_id", member.getDeviceId());
        // Stored as 1 or 0 in an INTEGER column.
        values.put("activated", member.isActivated() ? 1 : 0);
        return values;
    }

    private static FamilyMember fromCursor(Cursor cursor) {
        FamilyMember member = new FamilyMember();
        member.setFamilyId(getString(cursor, "family_id"));
        member.setSn(getString(cursor, "sn"));
        member.setDeviceId(getString(cursor, "device_id"));
        member.setActivated(getBoolean(cursor, "activated"));
        return member;
    }
}
