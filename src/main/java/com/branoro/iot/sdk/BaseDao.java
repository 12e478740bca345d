package com.branoro.iot.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Common part of the SDK's DAOs: each keeps its rows in one table of the SDK's SQLite database
 * and creates that table itself (CREATE TABLE IF NOT EXISTS) the first time it is used on a
 * database. All values go into SQL as parameters.
 */
public abstract class BaseDao {

    private SQLiteDatabase preparedDatabase;

    /** The CREATE TABLE IF NOT EXISTS statement of this DAO's table. */
    protected abstract String getCreateSql();

    protected abstract String getTableName();

    protected final synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = SdkDatabaseAccess.getDatabase();
        if (db != preparedDatabase) {
            db.execSQL(getCreateSql());
            preparedDatabase = db;
        }
        return db;
    }

    protected final void insertRow(ContentValues values) {
        getDatabase().insert(getTableName(), null, values);
    }

    protected final void replaceRow(ContentValues values) {
        getDatabase().insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected final int updateRows(ContentValues values, String where, String... args) {
        return getDatabase().update(getTableName(), values, where, args);
    }

    protected final int deleteRows(String where, String... args) {
        return getDatabase().delete(getTableName(), where, args);
    }

    protected final Cursor queryRows(String where, String... args) {
        return getDatabase().query(getTableName(), null, where, args, null, null, null);
    }

    public void clear() {
        getDatabase().delete(getTableName(), null, null);
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static boolean getBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) && cursor.getInt(index) != 0;
    }
}
