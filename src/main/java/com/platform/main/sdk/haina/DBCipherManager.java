/*
 * SQLCipher-encrypted storage for report rows in the HainaDB table. Rows are written with
 * base64-encoded content, read back all at once, and deleted one by one by id. Each method opens
 * the database with the same passphrase, does its work and closes it again. All three methods are
 * synchronized on the instance, so calls from the SQL and send threads run one at a time.
 * Exceptions are printed and swallowed, so callers never see a failure.
 */
package com.platform.main.sdk.haina;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import java.util.Vector;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import newsdk.base.BTLog;

/**
 * SQLCipher 加密应用。
 */
public class DBCipherManager {

    private static final String TAG = "DBCipherManager";
    private DBCipherHelper dbHelper;

    public DBCipherManager(Context context) {
        // 生成Helper的时候，一定要使用应用的Context。
        dbHelper = new DBCipherHelper(context.getApplicationContext());
    }

    /**
     * 话单插入数据库
     *
     * @param bean 原始数据
     *
     */
    public synchronized void insertData(HainaBean bean) {
        try {
            // base64 编码数据
            String en_Content = Base64.encodeToString(bean.getContent().getBytes(), Base64.DEFAULT);
            SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
            ContentValues cv = new ContentValues();
            cv.put("timestamp", bean.getTimestamp());
            cv.put("Url", bean.getUrl());
            cv.put("AppID", bean.getAppid());
            cv.put("Content", en_Content);
            // The id column is not set here, and the bean's sign is not stored, so a row read back
            // carries no signature.
            db.insert("HainaDB", null, cv);
            db.close();
            BTLog.i(TAG, "插入:" + bean.toString());
        } catch (Exception e) {
            // A failed insert only prints the stack trace. The caller has already removed the bean
            // from its queue, so that bean is gone.
            e.printStackTrace();
        }
    }
    /**
     * 从数据库中删除数据
     *
     * @param id 记录的id
     *
     */
    public synchronized void deleteData(String id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase("YOUR_DB_PASSWORD");
            db.delete("HainaDB", "id = ?", new String[]{id});
            db.close();
            BTLog.i(TAG, "删除:" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库中读取所有数据
     *
     */
    public synchronized Vector<HainaBean> queryAllData() {
        Vector<HainaBean> vector = new Vector<HainaBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase("YOUR_DB_PASSWORD");
            // No selection, order or limit is given, so every stored row comes back in one pass.
            cursor = db.query("HainaDB", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // base64 解码数据
                String de_Content = new String(Base64.decode(cursor.getString(4),Base64.DEFAULT));
                HainaBean bean = new HainaBean();
                bean.setId(cursor.getInt(0));
                bean.setTimestamp(cursor.getString(1));
                bean.setUrl(cursor.getString(2));
                bean.setAppid(cursor.getString(3));
                bean.setContent(de_Content);
                vector.add(bean);
                BTLog.d(TAG,"查找:" + bean.toString());
            }
            db.close();
        } catch (Exception e) {
            // If an error occurs partway through, the rows read so far are still returned. An
            // empty Vector can therefore mean an empty table or a failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(vector.size() >0) {
            BTLog.i(TAG,"找到数据个数:" + vector.size());
        }
        return vector;
    }
}
