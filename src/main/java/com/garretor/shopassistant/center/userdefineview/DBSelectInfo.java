/*
 * Keeps the order-count polling state as text name/value rows in one SQLite table, so separate
 * components can share it through the database file. put replaces any existing row with the same
 * name, and get returns null for a name that is missing. A restart through insertTiketAndBaseTime
 * wipes every row, including the per-type time entries, before it writes the new values.
 */
package com.garretor.shopassistant.center.userdefineview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订单数量轮询的状态（ticket、baseTime、是否运行、已开启的类型、各类型上次请求的时间），
 * 存在 SQLite 的一张 name/value 表里，供 HomeActivity 与 UpdateCountService 共用
 */
public class DBSelectInfo {
    private static final String TABLE = "count_info";
    private SQLiteOpenHelper helper;

    public DBSelectInfo(Context context) {
        // onCreate builds the version 1 schema with name as the primary key, which is what lets
        // put's replace-on-conflict overwrite a row instead of adding a duplicate.
        helper = new SQLiteOpenHelper(context, "count_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 重新开始计数：清掉各类型的时间，保存 ticket、baseTime、运行标志和已开启的类型（如 "0,2,4"）
     */
    public void insertTiketAndBaseTime(String ticket, String baseTime, String isRunning, String types) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting every row drops the time<type> entries from the previous run along with the
            // old ticket. If any step throws before setTransactionSuccessful, endTransaction rolls
            // back and the old rows remain.
            db.delete(TABLE, null, null);
            put(db, "ticket", ticket);
            put(db, "baseTime", baseTime);
            put(db, "isRunning", isRunning);
            put(db, "types", types);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * "0" 让 UpdateCountService 停止
     */
    public void UpdateIsRunning(String isRunning) {
        put(helper.getWritableDatabase(), "isRunning", isRunning);
    }

    public String selectIsRunning() {
        return get("isRunning");
    }

    /**
     * 返回 "ticket;baseTime;types"，没有的项为空
     */
    public String selectTicketAndBaseTime() {
        // Missing values become empty fields. For example, ticket "t1" with no baseTime and types
        // "0,2" gives "t1;;0,2".
        return emptyIfNull(get("ticket")) + ";" + emptyIfNull(get("baseTime")) + ";" + emptyIfNull(get("types"));
    }

    public String getTimeByType(int type) {
        // The key is "time" followed by the type number, so type 4 reads the row "time4". It
        // returns null until insertTime has stored a value for that type.
        return get("time" + type);
    }

    public void insertTime(int type, String time) {
        put(helper.getWritableDatabase(), "time" + type, time);
    }

    private void put(SQLiteDatabase db, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String get(String name) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"value"}, "name = ?",
                new String[]{name}, null, null, null);
        try {
            // Since name is the primary key there is at most one match. No match returns null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
