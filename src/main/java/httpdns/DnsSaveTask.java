/*
 * Writes one DnsRecord to the dns_host table of the HostDbHelper held in context.extra, inserting
 * a new row or updating the existing row by id.
 */
package httpdns;

import app.upload.NamedRunnable;
import app.upload.SingleUploader;
import logging.DnsLog;
import util.DomainUtils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class DnsSaveTask extends NamedRunnable {
    /**
     * Its extra must hold the HostDbHelper; doWork casts it without a check.
     */
    public final SingleUploader context;
    public final DnsRecord record;

    public DnsSaveTask(SingleUploader context, Object[] obj, DnsRecord record) {
        super("v-save-database", obj);
        this.context = context;
        this.record = record;
    }

    @Override
    public final void doWork() {
        final HostDbHelper helper = (HostDbHelper) this.context.extra;
        final DnsRecord record = this.record;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("host", record.host);
            // ips is stored as the single string from DomainUtils.joinIps; DnsDbTask reads it back
            // with DomainUtils.parseIps.
            contentvalues.put("ips", DomainUtils.joinIps(record.ips));
            contentvalues.put("cache_key", record.cacheKey);
            contentvalues.put("time", Long.valueOf(record.time));
            contentvalues.put("type", Integer.valueOf(record.type));
            contentvalues.put("ttl", Integer.valueOf(record.ttl));
            contentvalues.put("mode", Integer.valueOf(record.mode));
            // An id of -1 marks a record with no row yet; insert returns the new row id, or -1 on
            // failure, and that value is written back, so a later save of the same object updates
            // instead of inserting.
            if (record.id == -1L) {
                long id = database.insert("dns_host", null, contentvalues);
                record.id = id;
            } else {
                // The update matches by id only; if no row has that id, nothing is written.
                database.update("dns_host", contentvalues, "id = ?", new String[]{String.valueOf(record.id)});
            }
        } catch (Exception e) {
            if (DnsLog.enabled) {
                DnsLog.logError(HostDbHelper.TAG, "delete record failed! " + helper.tag, e);
            }
        } finally {
            if (database != null) {
                helper.closeDatabase(database);
            }
        }
    }
}
