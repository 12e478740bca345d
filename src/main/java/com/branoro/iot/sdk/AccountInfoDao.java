/*
 * Writes the login record of the user who signed in into its own table, one row per user id.
 */
package com.branoro.iot.sdk;

import android.content.ContentValues;

/**
 * The login record table: user ID and account name of who signed in.
 */
public class AccountInfoDao extends BaseDao {

    private static final String TABLE = "sdk_account_info";

    @Override
    protected String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (user_id TEXT PRIMARY KEY, account TEXT, password TEXT)";
    }

    @Override
    protected String getTableName() {
        return TABLE;
    }

    public void insert(AccountInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getUserId());
        values.put("account", info.getAccount());
        values.put("password", info.getPassword());
        // user_id is the primary key, so replaceRow overwrites the earlier row when the same user
        // signs in again instead of failing.
        replaceRow(values);
    }
}
