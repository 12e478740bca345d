/*
 * Maps Device2 objects to rows of one SQLite table through inherited helpers (insertRow,
 * updateRows, deleteRows, queryRows, getString, getBoolean). toValues and fromCursor are
 * mirror-image column mappings between the two. Lookups return the first row matching sn or
 * device_id, or null when the key is null or nothing matches; several public methods are plain
 * aliases of these. The table declares no unique constraint on sn or device_id, so insert adds a
 * row even when one with the same key exists, and update or delete then touch every matching row.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * The device table. A row is found by its SN or by its device ID; update and delete go by SN when
 * the device has one, else by device ID.
 */
public class DeviceDao extends BaseDao {

    /**
     * Shared by the create SQL and getTableName, so the two cannot name different tables.
     */
    private static final String TABLE = "sdk_device";

    @Override
    protected String getCreateSql() {
        // IF NOT EXISTS makes this repeatable, but it never alters an existing table, so a column
        // added here does not reach a table that already exists.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sn TEXT, device_id TEXT, appliance_id TEXT, type TEXT, sub_type TEXT, name TEXT, des TEXT, "
                + "ssid TEXT, version TEXT, master_id TEXT, model_number TEXT, model_name TEXT, owner_id TEXT, "
                + "parent_id TEXT, online INTEGER, lan_online INTEGER, bound INTEGER, activated INTEGER)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public Device2 findBySn(String sn) {
        // A null key returns null without running a query.
        return sn == null ? null : findOne("sn = ?", sn);
    }

    public Device2 findById(String deviceId) {
        return deviceId == null ? null : findOne("device_id = ?", deviceId);
    }

    public Device2 queryByDeviceId(String deviceId) {
        return findById(deviceId);
    }

    public Device2 findDeviceById(String deviceId) {
        return findById(deviceId);
    }

    public Device2 findDeviceBySn(String sn) {
        return findBySn(sn);
    }

    public void insert(Device2 device) {
        insertRow(toValues(device));
    }

    public void insertDevice(Device2 device) {
        insert(device);
    }

    public void update(Device2 device) {
        // An empty SN counts as none, the same rule DeviceManager uses for its key. A device with
        // an SN is matched only by SN, so its row can take on a new device ID.
        if (!TextUtils.isEmpty(device.getSn())) {
            updateRows(toValues(device), "sn = ?", device.getSn());
        } else if (device.getDeviceId() != null) {
            updateRows(toValues(device), "device_id = ?", device.getDeviceId());
        }
    }

    public void updateDevice(Device2 device) {
        update(device);
    }

    public void deleteBySn(String sn) {
        // A null key makes delete a no-op instead of binding null into the query.
        if (sn != null) {
            deleteRows("sn = ?", sn);
        }
    }

    public void deleteByDeviceId(String deviceId) {
        if (deviceId != null) {
            deleteRows("device_id = ?", deviceId);
        }
    }

    private Device2 findOne(String where, String arg) {
        Cursor cursor = queryRows(where, arg);
        try {
            // Only the first matching row is read, and the finally block closes the cursor on both
            // the hit and the miss path.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every column except _id is written, so update overwrites all of them, with nulls for unset
     * fields; localConnected has no column and is not saved.
     */
    private static ContentValues toValues(Device2 device) {
        ContentValues values = new ContentValues();
        values.put("sn", device.getSn());
        values.put("device_id", device.getDeviceId());
        values.put("appliance_id", device.getApplianceId());
        values.put("type", device.getType());
        values.put("sub_type", device.getSubType());
        values.put("name", device.getName());
        values.put("des", device.getDes());
        values.put("ssid", device.getSsid());
        values.put("version", device.getVersion());
        values.put("master_id", device.getMasterId());
        values.put("model_number", device.getModelNumber());
        values.put("model_name", device.getModelName());
        values.put("owner_id", device.getOwnerId());
        values.put("parent_id", device.getParentId());
        // Booleans go in as 1 or 0 to fit the INTEGER columns, and fromCursor reads them back
        // through getBoolean.
        values.put("online", device.isOnline() ? 1 : 0);
        values.put("lan_online", device.isLanOnline() ? 1 : 0);
        values.put("bound", device.isBound() ? 1 : 0);
        values.put("activated", device.isActivated() ? 1 : 0);
        return values;
    }

    private static Device2 fromCursor(Cursor cursor) {
        // Builds a new object for each row, with localConnected left false because no column holds
        // it.
        Device2 device = new Device2();
        device.setSn(getString(cursor, "sn"));
        device.setDeviceId(getString(cursor, "device_id"));
        device.setApplianceId(getString(cursor, "appliance_id"));
        device.setType(getString(cursor, "type"));
        device.setSubType(getString(cursor, "sub_type"));
        device.setName(getString(cursor, "name"));
        device.setDes(getString(cursor, "des"));
        device.setSsid(getString(cursor, "ssid"));
        device.setVersion(getString(cursor, "version"));
        device.setMasterId(getString(cursor, "master_id"));
        device.setModelNumber(getString(cursor, "model_number"));
        device.setModelName(getString(cursor, "model_name"));
        device.setOwnerId(getString(cursor, "owner_id"));
        device.setParentId(getString(cursor, "parent_id"));
        device.setOnline(getBoolean(cursor, "online"));
        device.setLanOnline(getBoolean(cursor, "lan_online"));
        device.setBound(getBoolean(cursor, "bound"));
        device.setActivated(getBoolean(cursor, "activated"));
        return device;
    }
}
