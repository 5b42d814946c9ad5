/*
 * Keeps two SQLite tables keyed by user id: one holds a nickname and head picture for each user,
 * the other holds an alias. Writes replace any row with the same id, and an empty alias deletes
 * its row. getName reads the alias first and falls back to the nickname through the shared query
 * helper. getInstance, which is synchronized, hands out one helper per application context, so
 * callers share the same database.
 */
package com.welledex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 本地数据库：聊天对象的昵称、头像（user表）和当前用户给好友设的备注名（comment表），聊天界面据此显示名字和头像
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "feiqu.db";
    /**
     * Stored in the database file; a value higher than the one on disk makes onUpgrade run.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_USER = "user";
    private static final String TABLE_COMMENT = "comment";

    /**
     * The helper shared by callers; getInstance replaces it when it is asked with a different
     * application context.
     */
    private static DbOpenHelper instance;
    private final Context appContext;

    private DbOpenHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /** 每个Application一个实例 */
    public static synchronized DbOpenHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application object gets a new helper, so the helper never stays bound to an
        // old context.
        if (instance == null || instance.appContext != appContext) {
            instance = new DbOpenHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userId is the primary key of both tables, which is what lets the CONFLICT_REPLACE
        // inserts below overwrite a row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (userId TEXT PRIMARY KEY, nickname TEXT, head TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_COMMENT + " (userId TEXT PRIMARY KEY, nickname TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops both tables and recreates them, so saved names and heads are not kept.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
        onCreate(db);
    }

    /** 保存用户的昵称和头像，已有则覆盖 */
    public void addOrUpdateUser(String userId, String nickname, String head) {
        // Null or empty ids are ignored, so no row is ever keyed by an empty id.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("nickname", nickname);
        values.put("head", head);
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so a null nickname or head
        // here also clears the stored value.
        getWritableDatabase().insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 保存好友的备注名，备注名为空则删除 */
    public void addOrUpdateComment(String userId, String nickname) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            // An empty alias removes its row, so getName falls back to the nickname instead of
            // returning an empty alias.
            getWritableDatabase().delete(TABLE_COMMENT, "userId = ?", new String[]{userId});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("nickname", nickname);
        getWritableDatabase().insertWithOnConflict(TABLE_COMMENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 显示的名字：备注名优先，其次昵称，都没有为null */
    public String getName(String userId) {
        String comment = query(TABLE_COMMENT, "nickname", userId);
        // With alias A and nickname N the result is A; once the alias is set to empty the row is
        // gone and N is returned; with neither row the result is null.
        return !TextUtils.isEmpty(comment) ? comment : query(TABLE_USER, "nickname", userId);
    }

    /** 头像地址，没有为null */
    public String getHead(String userId) {
        return query(TABLE_USER, "head", userId);
    }

    private String query(String table, String column, String userId) {
        // A null id returns null without a query, because binding a null selection argument would
        // throw; an empty id is queried and finds nothing, since writes skip empty ids.
        if (userId == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(table, new String[]{column}, "userId = ?", new String[]{userId}, null, null, null);
        try {
            // Only the first row is read, and the primary key allows at most one; the cursor is
            // closed in finally, so it is released even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
