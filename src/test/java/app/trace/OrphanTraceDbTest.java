/*
 * Checks how the trace event database is upgraded and how new tables are created. A plain helper
 * first creates a version 2 database with a three-column main table under the process-specific
 * file name. TraceDbHelper then opens that file and must bring it to version 7 with the added
 * columns. It must also create a typed table whose columns follow its column definitions.
 */
package app.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrphanTraceDbTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{table})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void aVersion2TableIsUpgradedAndNewTablesGetTheFullSchema() {
        Application app = RuntimeEnvironment.getApplication();
        TrackerConfigImpl.getInstance().init(app);
        // Opened under the process-specific database name, so the helper below finds an existing
        // version 2 file.
        SQLiteOpenHelper old = new SQLiteOpenHelper(app, SystemUtil.getProcessDBName(app, "VCodeTraceEvent.db"), null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE trace_event_main (_id INTEGER PRIMARY KEY, event_id TEXT NOT NULL, event_time LONG NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        // Closed so the next helper opens the file on its own connection and runs its upgrade.
        old.close();

        TraceDbHelper helper = new TraceDbHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(7, db.getVersion());
        // containsAll checks only the added columns, not their order or the original three.
        assertTrue(columns(db, "trace_event_main").containsAll(List.of("rid", "deleted", "versionInfo", "delay_time", "st", "te")));

        // The type "push" becomes the table name "trace_event_push".
        String table = helper.createTable(db, "push");
        assertEquals("trace_event_push", table);
        List<String> expected = new ArrayList<>(List.of("_id"));
        expected.addAll(helper.columnDefinitions().keySet());
        // Compared in exact order: _id first, then the definition map's keys in their iteration
        // order.
        assertEquals(expected, columns(db, table));
        helper.close();
    }
}
