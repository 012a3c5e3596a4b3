/*
 * Owns the SQLite file behind the DNS record cache and its dns_host table, with one file per
 * constructor name. DnsDbTask and DnsSaveTask open the database through this helper and close it
 * with the static closers, which log errors instead of throwing. deleteRecords removes a batch of
 * rows in one transaction.
 */
package httpdns;

import text.FloatLogUtil;
import logging.DnsLog;
import util.AppContext;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class HostDbHelper extends SQLiteOpenHelper {
    static final String TAG = "HostDBHelper";
    public final String tag;

    public HostDbHelper(Context context, String s) {
        // A null or empty s gives vhs_httpDns.db, and s = "abc" gives vhs_httpDns_abc.db; the
        // schema version is 2.
        super(AppContext.get(context), TextUtils.isEmpty(s) ? "vhs_httpDns.db" :
                ("vhs_httpDns_" + s + ".db"), null, 2);
        tag = FloatLogUtil.tagFor("vhs_httpDns", s);
    }

    public static void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Throwable tr) {
            if (DnsLog.enabled) {
                DnsLog.logError(TAG, "close cursor exception", tr);
            }
        }
    }

    /**
     * Each element is cast to DnsRecord and its row deleted by id. If any delete throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the rows already deleted
     * in this call.
     */
    public final void deleteRecords(ArrayList list) {
        SQLiteDatabase sqlitedatabase = null;
        try {
            sqlitedatabase = getWritableDatabase();
            sqlitedatabase.beginTransaction();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                sqlitedatabase.delete("dns_host", "id = ? ",
                        new String[]{
                                String.valueOf(((DnsRecord) iterator.next()).id)
                        }
                );
            }
            sqlitedatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            if (DnsLog.enabled) {
                DnsLog.logError(TAG, "delete record failed! " + tag, exception);
            }
        } finally {
            if (sqlitedatabase != null) {
                try {
                    sqlitedatabase.endTransaction();
                } catch (Throwable tr) {
                    if (DnsLog.enabled) {
                        DnsLog.logError(TAG, "endTransaction db exception", tr);
                    }
                }
                // The database is closed after each batch; the next getWritableDatabase call opens
                // it again.
                closeDatabase(sqlitedatabase);
            }
        }
    }

    public static void closeDatabase(SQLiteDatabase sqlitedatabase) {
        try {
            sqlitedatabase.close();
        } catch (Throwable tr) {
            if (DnsLog.enabled) {
                DnsLog.logError(TAG, "close db exception", tr);
            }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase) {
        try {
            // id is INTEGER PRIMARY KEY, so SQLite assigns it on insert. A failed create is only
            // logged and leaves the table missing.
            sqlitedatabase.execSQL("CREATE TABLE dns_host" +
                    " (id INTEGER PRIMARY KEY," +
                    "host TEXT," +
                    "ips TEXT," +
                    "type INTEGER," +
                    "time INTEGER," +
                    "ttl INTEGER," +
                    "mode INTEGER," +
                    "cache_key TEXT," +
                    "clientIp TEXT" +
                    ");");
        } catch (Exception e) {
            if (DnsLog.enabled) {
                DnsLog.logError(TAG, "create db failed! " + tag, e);
            }
        }
    }

    /**
     * Left empty so that opening a file with a higher version does not throw as SQLiteOpenHelper's
     * default downgrade does; the table is kept as is.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase sqlitedatabase, int i, int j) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
        // Any version change drops dns_host and recreates it, so cached rows are lost, not
        // migrated.
        if (i == j) {
            return;
        }
        try {
            sqlitedatabase.beginTransaction();
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS dns_host;");
            sqlitedatabase.setTransactionSuccessful();
            sqlitedatabase.endTransaction();
            onCreate(sqlitedatabase);
        } catch (Exception e) {
            if (DnsLog.enabled) {
                DnsLog.logError(TAG, "upgrade db failed! " + tag, e);
            }
        }
    }
}
