/*
 * Performs one of two database jobs for the DNS cache, chosen by kind at construction: deleting
 * the row of a single DnsRecord, or loading the table into the cache. Both jobs take the
 * HostDbHelper from context.extra, and the load also fills the ConcurrentHashMap held in
 * context.store. A load runs three steps in order. It deletes rows older than config.cacheTime
 * seconds, reads every remaining row into DnsRecord objects keyed by cacheKey, and then prunes
 * records that fail DomainUtils.isValidRecord. A database failure in one step is logged when
 * DnsLog is enabled and does not stop the later steps.
 */
package httpdns;

import app.dns.DnsConfig;
import app.upload.NamedRunnable;
import app.upload.SingleUploader;
import logging.DnsLog;
import util.DomainUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Loads the DNS records from the local database into the cache, or deletes a record from it
 */
public final class DnsDbTask extends NamedRunnable {
    /**
     * Its extra must be the HostDbHelper and, for a load, its store must be the ConcurrentHashMap
     * of records by cache key; doWork casts both without checks.
     */
    public final SingleUploader context;
    public final Object arg;
    /**
     * 0 loads and prunes the table into the cache, 1 deletes the record held in arg; only the
     * constructors set it.
     */
    public final int kind;

    /**
     * @param context SingleUploader
     * @param obj     Object[]
     * @param host    DnsRecord
     */
    public DnsDbTask(SingleUploader context, Object[] obj, DnsRecord host) {
        super("v-save-database", obj);
        // Kind 1: doWork deletes this record's row by its id and leaves the in-memory cache
        // untouched.
        kind = 1;
        this.context = context;
        arg = host;
    }

    /**
     * @param context SingleUploader
     * @param obj     Object[]
     * @param config  DnsConfig
     */
    public DnsDbTask(SingleUploader context, Object[] obj, DnsConfig config) {
        super("v-load-database", obj);
        // Kind 0: doWork uses config.cacheTime for the expiry cutoff and config.getErrorIps() for
        // validation.
        kind = 0;
        this.context = context;
        arg = config;
    }

    @Override
    public final void doWork() {
        if (kind != 0) {
            final ArrayList<DnsRecord> list = new ArrayList<>();
            list.add((DnsRecord) arg);
            ((HostDbHelper) context.extra).deleteRecords(list);
            return;
        }
        final HostDbHelper helper = (HostDbHelper) context.extra;
        final String tag = helper.tag;
        final DnsConfig config = (DnsConfig) arg;
        // TimeUnit.SECONDS.toSeconds(1) is 1, so keepTime is cacheTime read as seconds; with
        // cacheTime 3600 at now = 10000 s, expireTime is 6400 and rows whose time is below 6400
        // are deleted.
        final long keepTime =
                TimeUnit.SECONDS.toSeconds(1) * (long) config.cacheTime;
        // records stored before this time (in seconds) have expired
        final long expireTime = System.currentTimeMillis() / 1000L - keepTime;
        int count;
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            count = database.delete("dns_host", "time < ? ",
                    new String[]{String.valueOf(expireTime)});
        } catch (Exception e) {
            if (DnsLog.enabled) {
                DnsLog.logError(HostDbHelper.TAG, "delete expired data failed! " + tag, e);
            }
            // -1 reports the failed delete in the debug log below; loading still goes on with
            // whatever rows remain.
            count = -1;
        } finally {
            if (database != null) {
                HostDbHelper.closeDatabase(database);
            }
        }
        if (DnsLog.enabled) {
            DnsLog.logDebug("DnsCacheRepo", "delete expired data size:" +
                    count);
        }

        final ArrayList<DnsRecord> records = new ArrayList<>();
        Cursor cursor = null;
        database = null;
        try {
            database = helper.getReadableDatabase();
            cursor = database.query("dns_host", null, null, null, null, null, null);
            // A null or empty cursor leaves records empty, so nothing is cached or pruned.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    final DnsRecord record = new DnsRecord();
                    record.id = cursor.getLong(cursor.getColumnIndex("id"));
                    record.host = cursor.getString(cursor.getColumnIndex("host"));
                    record.ips = DomainUtils.parseIps(cursor.getString(cursor.getColumnIndex("ips")));
                    record.type = cursor.getInt(cursor.getColumnIndex("type"));
                    record.ttl = cursor.getInt(cursor.getColumnIndex("ttl"));
                    record.time = cursor.getLong(cursor.getColumnIndex("time"));
                    record.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                    record.cacheKey = cursor.getString(cursor.getColumnIndex("cache_key"));
                    record.fromDb = true;
                    records.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the failure stay in records and are still cached and validated
            // below.
            if (DnsLog.enabled) {
                DnsLog.logError(HostDbHelper.TAG, "read from db failed! " + tag, e);
            }
        } finally {
            if (cursor != null) {
                HostDbHelper.closeCursor(cursor);
            }
            if (database != null) {
                HostDbHelper.closeDatabase(database);
            }
        }

        // Entries already in the map under the same cacheKey are replaced by the loaded record.
        final ConcurrentHashMap<String, DnsRecord> map =
                (ConcurrentHashMap<String, DnsRecord>) context.store;
        for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
            final DnsRecord dns = (DnsRecord) iterator.next();
            // Records with a null cacheKey stay out of the map but still go through the validity
            // check and may be deleted from the table.
            if (null != dns.cacheKey) {
                map.put(dns.cacheKey, dns);
            }
        }

        // Records that DomainUtils.isValidRecord rejects against config.getErrorIps() are dropped from
        // both the cache and the database. Only the matching records remain.
        final ArrayList<DnsRecord> remotes = new ArrayList<>();
        for (DnsRecord host : records) {
            if (!DomainUtils.isValidRecord(host, config.getErrorIps())) {
                remotes.add(host);
            }
        }
        if (remotes.size() > 0) {
            for (int i = 0; i < remotes.size(); i++) {
                DnsRecord dns = remotes.get(i);
                if (null != dns.cacheKey) {
                    map.remove(dns.cacheKey);
                }
            }
            // The rejected rows are deleted by id in a single transaction inside
            // HostDbHelper.deleteRecords.
            helper.deleteRecords(remotes);
        }
        if (DnsLog.enabled) {
            DnsLog.logDebug("DnsCacheRepo", "number of remaining data size:" +
                    map.size());
        }
    }
}
