package com.platform.main.sdk.haina;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the tracking database and creates the HainaDB table. The column order is the one
 * DBCipherManager.queryAllData reads by position: id, timestamp, Url, AppID, Content.
 */
public class DBCipherHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "haina.db";
    private static final int DB_VERSION = 1;

    public DBCipherHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE HainaDB (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT,"
                + " Url TEXT, AppID TEXT, Content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists: nothing to migrate.
    }
}
