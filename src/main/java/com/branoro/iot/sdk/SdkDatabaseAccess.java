package com.branoro.iot.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one SQLite database ("msmart_sdk.db"), opened with the context the SDK was initialised
 * with. The DAOs ({@link BaseDao}) create their own tables on first use; values always go into SQL
 * as parameters.
 */
public class SdkDatabaseAccess extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "msmart_sdk.db";
    public static final int DATABASE_VERSION = 1;

    private static SdkDatabaseAccess instance;

    private final Context context;

    private SdkDatabaseAccess(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * @return the helper bound to the SDK's current context (a new one when the SDK was
     * initialised again with another context)
     * @throws IllegalStateException when the SDK has not been initialised
     */
    public static synchronized SdkDatabaseAccess getInstance() {
        Context current = Session.getInstance().getContext();
        if (current == null) {
            throw new IllegalStateException("MSmartSDK is not initialised: no context for the database");
        }
        if (instance == null || instance.context != current) {
            if (instance != null) {
                instance.close();
            }
            instance = new SdkDatabaseAccess(current);
        }
        return instance;
    }

    /**
     * @return the writable database of {@link #getInstance()}
     */
    public static SQLiteDatabase getDatabase() {
        return getInstance().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created by their DAOs (BaseDao) on first use.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
