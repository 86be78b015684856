/*
 * Stores per-user profile rows (id, nickname, avatar, age) in a local SQLite table keyed by a
 * unique hxId. A private SQLiteOpenHelper creates the table on first open. Each public method
 * opens the database, does one operation and calls release in finally, so nothing stays open
 * between calls. Exceptions are caught inside each method, so callers see no failure, and getAll
 * reports empty or failed reads as null.
 */
package com.hyphenate.easeui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.easeui.domain.EaseUserInfo;

import java.util.ArrayList;
import java.util.List;

public class EaseUIDBUtils {
    
    private static final String DATABASE_NAME = "EaseUI.db";
    
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_USER_INFO = "t_user_info";
    
    private DatabaseHelper dbHelper;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        /**
         * The unique constraint on hxId stops a second row with the same id from being inserted.
         * Every column is TEXT, age included.
         */
        private static final String CREATE_USER_INFO_TABLE_SQL = "create table if not exists "
                + TABLE_NAME_USER_INFO
                + "(hxId TEXT unique not null, nickName TEXT, avatar TEXT, age TEXT);";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_USER_INFO_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        
    }
    
    public EaseUIDBUtils(Context context) {
        dbHelper = new DatabaseHelper(context);
    }
    
    private Cursor queryById(SQLiteDatabase db, String hxId) {
        // hxId is passed as a bound argument, not spliced into the SQL. The caller owns the
        // returned cursor and must close it.
        Cursor cursor = db.query(TABLE_NAME_USER_INFO, null, "hxId=?", new String[] {hxId},
                null, null, null);
        return cursor;
    }
    
    /**
     * 添加
     * @param info
     */
    public void add(EaseUserInfo info) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("hxId", info.id);
            cv.put("nickName", info.nickname);
            cv.put("avatar", info.avatar);
            cv.put("age", info.age);
            
            // On a duplicate hxId the unique constraint makes insert return -1 rather than throw,
            // so the existing row stays unchanged. Use addOrUpdate to overwrite.
            db.insert(TABLE_NAME_USER_INFO, null, cv);
        } catch (Exception e) {
            
        } finally {
            release(db, null);
        }
        
    }
    
    /**
     * 添加或更新
     * @param info
     */
    public void addOrUpdate(EaseUserInfo info) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = queryById(db, info.id);
            
            ContentValues cv = new ContentValues();
            cv.put("nickName", info.nickname);
            cv.put("avatar", info.avatar);
            cv.put("age", info.age);
            
            // A match updates only the three value columns. The id is added to the values just for
            // the insert branch, since the update selects rows by it.
            if(cursor != null && cursor.getCount() > 0) {
                db.update(TABLE_NAME_USER_INFO, cv, "hxId=?", new String [] {info.id});
            } else {
                cv.put("hxId", info.id);
                db.insert(TABLE_NAME_USER_INFO, null, cv);
            }
        } catch (Exception e) {
            
        } finally {
            release(db, cursor);
        }
        
    }
    
    /**
     * 删除
     * @param hxId 环信id
     */
    public void deleteByName(String hxId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Removes the row whose hxId matches, and an unknown id deletes nothing.
            db.delete(TABLE_NAME_USER_INFO, "hxId=?", new String [] {hxId});
        } catch (Exception e) {
            
        } finally {
            release(db, null);
        }
    }
    
    public void delete() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete(TABLE_NAME_USER_INFO, null, null);
        } catch (Exception e) {
        } finally {
            release(db, null);
        }
    }

    public List<EaseUserInfo> getAll() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME_USER_INFO, null, null, null, null, null, null);
            // An empty table yields null, not an empty list, so callers must check for null. The
            // finally block still closes the cursor.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            // Sized to the row count, so the list does not grow while the cursor walks from first
            // to past-last.
            List<EaseUserInfo> list = new ArrayList<EaseUserInfo>(cursor.getCount());
            while (!cursor.isAfterLast()) {
                EaseUserInfo info = new EaseUserInfo();
                info.id = cursor.getString(cursor.getColumnIndex("hxId"));
                info.nickname = cursor.getString(cursor.getColumnIndex("nickName"));
                info.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                info.age = cursor.getString(cursor.getColumnIndex("age"));
                list.add(info);
                cursor.moveToNext();
            }
            return list;
        } catch (Exception ex) {
            return null;
        } finally {
            release(db, cursor);
        }
    }

    /**
     * Each close sits in its own try, so a failure closing the cursor still lets the database
     * close. The next call reopens the database through the helper.
     */
    private void release(SQLiteDatabase db, Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {

        }
        try {
            if(db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {

        }
    }
}
