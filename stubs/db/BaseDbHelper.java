package db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics (vcode) SDK's database helper base: one table per process, named by
 * tableName and made of columnDefinitions, plus the schema helpers the upgrade steps use.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public BaseDbHelper(String name, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), name, null, version);
    }

    public abstract String tableName(String processName);

    public abstract LinkedHashMap<String, String> columnDefinitions();

    /** Creates the process's table if it is missing and returns its name. */
    public String createTable(SQLiteDatabase db, String processName) {
        String table = tableName(processName);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : columnDefinitions().entrySet()) {
            sql.append(", \"").append(column.getKey()).append("\" ").append(column.getValue());
        }
        db.execSQL(sql.append(')').toString());
        return table;
    }

    /** The names of the tables that start with prefix. */
    public static ArrayList<String> getTables(SQLiteDatabase db, String prefix) {
        ArrayList<String> tables = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND substr(name, 1, ?) = ?",
                new String[]{String.valueOf(prefix.length()), prefix})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        return tables;
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    public static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" " + type);
    }

    public static void addColumnIfAbsent(SQLiteDatabase db, String table, String column, String type) {
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ?", new String[]{table, column})) {
            if (cursor.moveToFirst()) {
                return;
            }
        }
        addColumn(db, table, column, type);
    }
}
