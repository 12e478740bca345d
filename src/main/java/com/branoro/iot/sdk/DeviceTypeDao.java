/*
 * Keeps appliance types and their display names in a local table whose primary key is the type, so
 * each exact type string is stored once. insert writes a row through the base class's replaceRow.
 * findByType and findAll read rows through queryRows and turn each one into a DeviceTypeInfo with
 * fromCursor. Both readers close their cursor in a finally block, even when reading fails.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The appliance type table: type (e.g. "0xAC") to display name.
 */
public class DeviceTypeDao extends BaseDao {

    private static final String TABLE = "sdk_device_type";

    @Override
    protected String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (type TEXT PRIMARY KEY, name TEXT)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public DeviceTypeInfo findByType(String type) {
        // A null type returns null without running a query.
        if (type == null) {
            return null;
        }
        // The match ignores case, so "0xac" finds the row stored as "0xAC"; with several matches,
        // the first row the cursor returns is used.
        Cursor cursor = queryRows("type = ? COLLATE NOCASE", type);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** A new, mutable list of all types. */
    public List<DeviceTypeInfo> findAll() {
        List<DeviceTypeInfo> list = new ArrayList<>();
        Cursor cursor = queryRows(null);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insert(DeviceTypeInfo type) {
        ContentValues values = new ContentValues();
        values.put("type", type.getType());
        values.put("name", type.getName());
        // Uses replaceRow, as HomeGroupDao.insert does, so a second insert with the same type
        // replaces the stored name.
        replaceRow(values);
    }

    private static DeviceTypeInfo fromCursor(Cursor cursor) {
        DeviceTypeInfo type = new DeviceTypeInfo();
        type.setType(getString(cursor, "type"));
        type.setName(getString(cursor, "name"));
        return type;
    }
}
