/*
 * Keeps the accounts that logged in on the device in one SQLite table keyed by username, with an
 * isdefault flag. insertUser clears every flag and writes the new row flagged, inside one
 * transaction, so selectDefaultUser finds at most one row. cancelDefaultUser clears the flag but
 * keeps the rows, and deleteUser drops a row by name. getInstace hands out the shared helper that
 * callers use in place of the private constructor.
 */
package com.branefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branefen.bean.UserInfo;

/**
 * The accounts that logged in on this device; at most one of them is the default user, the one
 * that the next login resumes.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String TABLE = "users";
    private static DBOpenHelper instance;

    private final Context appContext;

    private DBOpenHelper(Context appContext) {
        super(appContext, "gamesdk_users.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * One helper per application context.
     */
    public static synchronized DBOpenHelper getInstace(Context context) {
        Context app = context.getApplicationContext();
        // A call with another application context, as when a new Application is created, builds a
        // new helper instead of reusing one tied to the old context.
        if (instance == null || instance.appContext != app) {
            instance = new DBOpenHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is the primary key, so saving a known account again replaces its row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, password TEXT, token TEXT,"
                + " cookie TEXT, type INTEGER, isbind INTEGER, bindtype TEXT, applydel TEXT,"
                + " lasttime TEXT, isdefault INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves (or replaces) the user and makes it the only default user.
     */
    public void insertUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUserName());
        values.put("password", user.getPassWord());
        values.put("token", user.getToken());
        values.put("cookie", user.getCookie());
        values.put("type", user.getType());
        values.put("isbind", user.getIsBind());
        // Stored through getBindSSonType, so an empty or unreadable value is saved as "[]".
        values.put("bindtype", user.getBindSSonType().toString());
        values.put("applydel", user.getApplyDel());
        values.put("lasttime", user.getLastTime());
        values.put("isdefault", 1);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The clear and the insert share the transaction, because getWritableDatabase returns
            // the same open database; a failure between them then cannot leave the old default
            // cleared with no new one committed.
            cancelDefaultUser();
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Null when there is none.
     */
    public UserInfo selectDefaultUser() {
        try (Cursor c = getReadableDatabase().query(TABLE, null, "isdefault = ?", new String[]{"1"},
                null, null, null)) {
            // Only the first matching row is read; try-with-resources closes the cursor on every
            // path.
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.setUserName(c.getString(c.getColumnIndexOrThrow("username")));
            user.setPassWord(c.getString(c.getColumnIndexOrThrow("password")));
            user.setToken(c.getString(c.getColumnIndexOrThrow("token")));
            user.setCookie(c.getString(c.getColumnIndexOrThrow("cookie")));
            user.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            user.setIsBind(c.getInt(c.getColumnIndexOrThrow("isbind")));
            user.setBindSSonType(c.getString(c.getColumnIndexOrThrow("bindtype")));
            user.setApplyDel(c.getString(c.getColumnIndexOrThrow("applydel")));
            user.setLastTime(c.getString(c.getColumnIndexOrThrow("lasttime")));
            return user;
        }
    }

    public void cancelDefaultUser() {
        ContentValues values = new ContentValues();
        values.put("isdefault", 0);
        getWritableDatabase().update(TABLE, values, "isdefault = ?", new String[]{"1"});
    }

    public void deleteUser(String username) {
        getWritableDatabase().delete(TABLE, "username = ?", new String[]{username});
    }
}
