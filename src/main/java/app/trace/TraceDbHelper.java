/*
 * Defines a per-process SQLite database of trace event tables, one per process name under the
 * trace_event_ prefix, at schema version 7 on top of BaseDbHelper. columnDefinitions gives the
 * current columns in order, and onCreate only logs, creating no table. The readable and writable
 * getters log any SQLException and return null, so callers must handle null. onUpgrade falls
 * through its switch from the old version to apply every later step to each prefixed table, and
 * onDowngrade drops all of those tables.
 */
package app.trace;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import db.BaseDbHelper;

import text.FloatLogUtil;

public final class TraceDbHelper extends BaseDbHelper {
    /**
     * Log tag built once from this class by RuleUtil.genTag.
     */
    public static final String TAG;

    static {
        TAG = RuleUtil.genTag(TraceDbHelper.class);
    }

    public TraceDbHelper() {
        // The database file name is derived per process by SystemUtil.getProcessDBName. Version 7
        // is one above the last onUpgrade case, 6, so raising it needs a new case there.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 7);
    }

    @Override
    public final String tableName(final String processName) {
        // Table names are the prefix plus the process name, for example "main" gives
        // "trace_event_main". getTables matches tables on the same prefix.
        return FloatLogUtil.concat("trace_event_", processName);
    }

    @Override
    public final LinkedHashMap<String, String> columnDefinitions() {
        // A LinkedHashMap keeps the columns in insertion order. The 18 entries exceed the initial
        // capacity of 15, so the map simply grows.
        final LinkedHashMap<String, String> map = new LinkedHashMap<>(15);
        map.put("event_id", "TEXT NOT NULL");
        map.put("tid", "TEXT");
        map.put("sid", "TEXT");
        map.put("params", "TEXT");
        map.put("pierce_params", "TEXT");
        map.put("pre_params", "TEXT");
        map.put("net_limit", "INTEGER");
        map.put("setup", "INTEGER");
        map.put("size", "LONG");
        map.put("no", "TEXT");
        map.put("ms", "TEXT");
        map.put("event_time", "LONG NOT NULL");
        // Older tables receive columns through onUpgrade: rid at v3, deleted at v4, versionInfo
        // and delay_time at v5, st at v6, and te at v7. A new column here needs a matching upgrade
        // step.
        map.put("st", "LONG DEFAULT 0");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER");
        map.put("versionInfo", "TEXT");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("te", "INTEGER DEFAULT 0");
        return map;
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        // Only SQLException is turned into a null return; any other exception still propagates.
        try {
            return super.getReadableDatabase();
        }
        catch (SQLException ex) {
            LogUtil.e(TraceDbHelper.TAG, "SQLException: " + ex);
            return null;
        }
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        }
        catch (SQLException ex) {
            LogUtil.e(TraceDbHelper.TAG, "SQLException: " + ex);
            return null;
        }
    }

    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TraceDbHelper.TAG, "Creating new TraceDB");
    }

    @Override
    public final void onDowngrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Any downgrade drops every prefixed table and loses its rows. A null or empty list
        // returns early, and onCreate afterwards only logs.
        final ArrayList<String> tables = BaseDbHelper.getTables(sqLiteDatabase, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        final Iterator<String> iterator = tables.iterator();
        while (iterator.hasNext()) {
            BaseDbHelper.dropTable(sqLiteDatabase, iterator.next());
        }
        this.onCreate(sqLiteDatabase);
    }

    /**
     * Version 1 tables predate the per-column steps below, so they are dropped; the table of a
     * process is made again in the current schema when it is next used.
     */
    public final void upgradeToVersion2(final SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TraceDbHelper.TAG, "upgradeToVersion2");
        for (final String table : BaseDbHelper.getTables(sqLiteDatabase, "trace_event_")) {
            BaseDbHelper.dropTable(sqLiteDatabase, table);
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        LogUtil.i(TraceDbHelper.TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, FloatLogUtil.concatInt(newVersion, ", newVersion: ")));
        // Each case falls through so that all later upgrade steps are applied as well.
        switch (oldVersion) {
            case 1: {
                this.upgradeToVersion2(sqLiteDatabase);
            }
            case 2: {
                LogUtil.d(TraceDbHelper.TAG, "upgradeToVersion3");
                final ArrayList<String> tables = BaseDbHelper.getTables(sqLiteDatabase, "trace_event_");
                // A null or empty table list skips this step, and the fall-through still runs the
                // later steps.
                if (tables != null && tables.size() != 0) {
                    final Iterator<String> iterator = tables.iterator();
                    while (iterator.hasNext()) {
                        BaseDbHelper.addColumn(sqLiteDatabase, iterator.next(), "rid", "TEXT");
                    }
                }
            }
            case 3: {
                LogUtil.d(TraceDbHelper.TAG, "upgradeToVersion4");
                final ArrayList<String> tables2 = BaseDbHelper.getTables(sqLiteDatabase, "trace_event_");
                if (tables2 != null && tables2.size() != 0) {
                    final Iterator<String> iterator2 = tables2.iterator();
                    while (iterator2.hasNext()) {
                        BaseDbHelper.addColumn(sqLiteDatabase, iterator2.next(), "deleted", "INTEGER");
                    }
                }
            }
            case 4: {
                LogUtil.d(TraceDbHelper.TAG, "upgradeToVersion5");
                final ArrayList<String> tables3 = BaseDbHelper.getTables(sqLiteDatabase, "trace_event_");
                if (tables3 != null && tables3.size() != 0) {
                    final Iterator<String> iterator3 = tables3.iterator();
                    while (iterator3.hasNext()) {
                        final String next = iterator3.next();
                        BaseDbHelper.addColumn(sqLiteDatabase, next, "versionInfo", "TEXT");
                        // In this step versionInfo goes through addColumn, while delay_time goes
                        // through addColumnIfAbsent.
                        BaseDbHelper.addColumnIfAbsent(sqLiteDatabase, next, "delay_time", "INTEGER");
                    }
                }
            }
            case 5: {
                LogUtil.d(TraceDbHelper.TAG, "upgradeToVersion6");
                final ArrayList<String> tables4 = BaseDbHelper.getTables(sqLiteDatabase, "trace_event_");
                if (tables4 != null && tables4.size() != 0) {
                    final Iterator<String> iterator4 = tables4.iterator();
                    while (iterator4.hasNext()) {
                        BaseDbHelper.addColumnIfAbsent(sqLiteDatabase, iterator4.next(), "st", "LONG");
                    }
                }
            }
            // Last step; a schema version 8 would need a case 7 placed after this one.
            case 6: {
                LogUtil.d(TraceDbHelper.TAG, "upgradeToVersion7");
                final ArrayList<String> tables5 = BaseDbHelper.getTables(sqLiteDatabase, "trace_event_");
                if (tables5 != null && tables5.size() != 0) {
                    final Iterator<String> iterator5 = tables5.iterator();
                    while (iterator5.hasNext()) {
                        BaseDbHelper.addColumnIfAbsent(sqLiteDatabase, iterator5.next(), "te", "INTEGER");
                    }
                }
            }
        }
    }
}
