/*
 * Stores one download record per URL in a single SQLite table, so an interrupted download can
 * resume and a finished one can be recognised. getInstance builds one shared helper on the
 * application context using double-checked locking. getResourceInfo reads a row back through
 * NetUtils2.cursorToTaskInfo. save writes every column of a row: it updates by URL and inserts
 * only when no row matched.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zendezo.NetUtils2;

import task.TaskInfo;
import task.TaskProgress;

/**
 * One row per download URL: where it is saved, how far it got and its status flag.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "download_record";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * helper.
     */
    public static volatile DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "download_record.db", null, 1);
    }

    public static DatabaseHelper getInstance(Context context) {
        DatabaseHelper helper = instance;
        if (helper == null) {
            synchronized (DatabaseHelper.class) {
                helper = instance;
                if (helper == null) {
                    // The application context is used, so the process-wide helper never keeps hold
                    // of an activity context that was passed in.
                    helper = new DatabaseHelper(context.getApplicationContext());
                    instance = helper;
                }
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is UNIQUE, so there is at most one row per download URL; save relies on this when it
        // updates by url.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, "
                + "save_name TEXT, save_path TEXT, is_chunked INTEGER, download_size INTEGER, "
                + "total_size INTEGER, download_flag INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored record of url, or null when there is none.
     */
    public TaskInfo getResourceInfo(String url) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "url = ?", new String[]{url}, null, null, null);
        try {
            // Only the first matching row is converted, and the finally block closes the cursor
            // even if the conversion throws.
            return cursor.moveToFirst() ? NetUtils2.cursorToTaskInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Synchronized so that two saves on this helper cannot interleave their update and insert
     * steps.
     */
    public synchronized void save(String url, String saveName, String savePath, TaskProgress progress, int flag) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("save_name", saveName);
        values.put("save_path", savePath);
        values.put("is_chunked", progress.chunked ? 1 : 0);
        values.put("download_size", progress.downloadSize);
        values.put("total_size", progress.totalSize);
        values.put("download_flag", flag);
        // Records when the row was last written, in epoch milliseconds.
        values.put("date", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows it changed; 0 means url has no record yet, so a new
        // row is inserted.
        if (db.update(TABLE, values, "url = ?", new String[]{url}) == 0) {
            db.insert(TABLE, null, values);
        }
    }
}
