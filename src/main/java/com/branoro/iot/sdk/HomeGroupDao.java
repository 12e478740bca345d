/*
 * Keeps families in a local table keyed by id. toValues maps each of the eight HomeGroup fields to
 * one column, and fromCursor maps the columns back. insert replaces a row with the same ID, update
 * rewrites the row matching the ID, and delete removes it by ID. query, findHomeGroup,
 * insertHomeGroup, updateHomeGroup and deleteHomeGroup only forward to findById, insert, update
 * and delete.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The family (home group) table, keyed by family ID.
 */
public class HomeGroupDao extends BaseDao {

    private static final String TABLE = "sdk_home_group";

    @Override
    protected String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, number TEXT, name TEXT, "
                + "description TEXT, address TEXT, coordinate TEXT, create_time TEXT, bg_url TEXT)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public HomeGroup findById(String id) {
        // A null ID returns null without running a query.
        if (id == null) {
            return null;
        }
        // The ID match is exact and case-sensitive, unlike the NOCASE lookup in DeviceTypeDao.
        Cursor cursor = queryRows("id = ?", id);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public HomeGroup query(String id) {
        return findById(id);
    }

    public HomeGroup findHomeGroup(String id) {
        return findById(id);
    }

    /** Inserts the family; a row with the same ID is replaced. */
    public void insert(HomeGroup homeGroup) {
        replaceRow(toValues(homeGroup));
    }

    public void insertHomeGroup(HomeGroup homeGroup) {
        insert(homeGroup);
    }

    public void update(HomeGroup homeGroup) {
        // All columns from toValues are written, so any field left null in homeGroup clears the
        // stored value.
        updateRows(toValues(homeGroup), "id = ?", homeGroup.getId());
    }

    public void updateHomeGroup(HomeGroup homeGroup) {
        update(homeGroup);
    }

    public void delete(HomeGroup homeGroup) {
        // A null family or a family without an ID is ignored and nothing is deleted.
        if (homeGroup != null && homeGroup.getId() != null) {
            deleteRows("id = ?", homeGroup.getId());
        }
    }

    public void deleteHomeGroup(HomeGroup homeGroup) {
        delete(homeGroup);
    }

    private static ContentValues toValues(HomeGroup homeGroup) {
        ContentValues values = new ContentValues();
        // Every column is put even when its field is null, so insert and update store NULL there
        // rather than keeping an old value.
        values.put("id", homeGroup.getId());
        values.put("number", homeGroup.getNumber());
        values.put("name", homeGroup.getName());
        values.put("description", homeGroup.getDescription());
        values.put("address", homeGroup.getAddress());
        values.put("coordinate", homeGroup.getCoordinate());
        values.put("create_time", homeGroup.getCreateTime());
        values.put("bg_url", homeGroup.getBgUrl());
        return values;
    }

    private static HomeGroup fromCursor(Cursor cursor) {
        // bg_url is read into bgUrl, which also holds any value given to setProfilePicUrl.
        HomeGroup homeGroup = new HomeGroup(getString(cursor, "id"));
        homeGroup.setNumber(getString(cursor, "number"));
        homeGroup.setName(getString(cursor, "name"));
        homeGroup.setDescription(getString(cursor, "description"));
        homeGroup.setAddress(getString(cursor, "address"));
        homeGroup.setCoordinate(getString(cursor, "coordinate"));
        homeGroup.setCreateTime(getString(cursor, "create_time"));
        homeGroup.setBgUrl(getString(cursor, "bg_url"));
        return homeGroup;
    }
}
