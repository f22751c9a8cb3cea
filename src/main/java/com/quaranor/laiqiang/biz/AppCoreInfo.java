/*
 * Keeps small string and integer values in a local SQLite table keyed by a (type, key) pair.
 * getCoreDB gives every caller one shared helper bound to the application context, and the
 * helper's methods read, replace and delete single rows.
 */
package com.quaranor.laiqiang.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用核心信息的本地存储
 */
public class AppCoreInfo {

    private static Context coreContext;
    private static CoreDB coreDB;

    /**
     * Synchronized so that concurrent first callers share one helper; using the application
     * context keeps the helper from holding on to an activity.
     */
    public static synchronized CoreDB getCoreDB(Context context) {
        Context appContext = context.getApplicationContext();
        if (coreDB == null || coreContext != appContext) {
            coreContext = appContext;
            coreDB = new CoreDB(appContext);
        }
        return coreDB;
    }

    /**
     * 以(type, key)为键保存的数据项
     */
    public static class CoreDB extends SQLiteOpenHelper {

        private static final String TABLE = "core_info";

        CoreDB(Context context) {
            super(context, "core.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key is what lets setStrValue replace an existing row instead
            // of adding a duplicate.
            db.execSQL("CREATE TABLE " + TABLE
                    + " (type TEXT NOT NULL, key TEXT NOT NULL, value TEXT, PRIMARY KEY (type, key))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public String getStrValue(String type, String key) {
            Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"},
                    "type = ? AND key = ?", new String[]{type, key}, null, null, null);
            try {
                // A missing row gives "", so callers cannot tell it apart from a stored empty
                // string.
                return cursor.moveToFirst() ? cursor.getString(0) : "";
            } finally {
                cursor.close();
            }
        }

        public void setStrValue(String type, String key, String value) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("key", key);
            values.put("value", value);
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public int getIntValue(String type, String key) {
            String value = getStrValue(type, key);
            // "" maps to 0; any other text that is not a decimal integer makes parseInt throw
            // NumberFormatException.
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        public void setIntValue(String type, String key, int value) {
            setStrValue(type, key, String.valueOf(value));
        }

        public void removeStrItem(String type, String key) {
            getWritableDatabase().delete(TABLE, "type = ? AND key = ?", new String[]{type, key});
        }
    }
}
