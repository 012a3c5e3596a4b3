/*
 * Serves three roles chosen by constructor, with three untyped fields whose meaning depends on
 * that choice. The type constructor builds either a JSON cache (map, byte counter, key list) used
 * by remove, or a Dispatcher with an empty map. The Context constructor builds a per-process host
 * database helper and a one-thread executor that starts a DnsDbTask. The EventStore constructor
 * makes an upload callback whose onSuccess and onFailure update counters, delete sent rows and
 * notify EventStore.
 */
package app.upload;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONObject;

import request.Callback;
import app.dns.DnsConfig;
import database.EventDatabase;
import httpdns.DbThreadFactory;
import httpdns.DnsDbTask;
import httpdns.HostDbHelper;
import logging.DnsLog;
import util.AppInfo;
import util.DomainUtils;
import tracker.EventStore;
import event.SingleEvent;
import event.SingleEventManager;
import utils.CountUtil;

public final class SingleUploader implements Callback {
    /**
     * Holds the cache byte counter, a Dispatcher, the HostDbHelper or the uploaded event list,
     * depending on the constructor.
     */
    public final Object extra;
    public final Object store;
    /**
     * Holds the cache key list, the executor or the module id; for type 1 it stays null.
     */
    public Object value;

    public SingleUploader(int type) {
        // Only type 2 builds what remove needs; 1 and any other number give a Dispatcher with an
        // empty map.
        switch (type) {
            case 2:
                store = new ConcurrentHashMap<String, JSONObject>();
                extra = new AtomicInteger();
                value = Collections.synchronizedList(new LinkedList<String>());
                break;
            case 1:
            default:
                extra = new Dispatcher();
                store = new ConcurrentHashMap<>();
        }
    }

    public SingleUploader(Context context, Dispatcher dispatcher) {
        store = new ConcurrentHashMap<>();
        AppInfo appInfo = dispatcher.appInfo;
        String alias = "";
        if (!TextUtils.isEmpty(alias)) {
            context.getPackageName();
            throw null;
        }

        // alias is empty here, so tempAlias adds nothing to the database suffix.
        String tempAlias = alias.replaceAll("\\.", "-");
        if (TextUtils.isEmpty(appInfo.packageName)) {
            String appPackage = appInfo.context.getPackageName();
            if (!TextUtils.isEmpty(appPackage)) {
                appInfo.packageName = appPackage;
            }
        }
        String packageName = appInfo.packageName;

        String processName = appInfo.processName;
        // Resolved under appInfo.lock by trying Application.getProcessName, then
        // AppInfo.readProcessName, then the context lookup. The name is stored only when
        // non-empty, and the Throwable catch also covers platforms that lack the first method.
        if (TextUtils.isEmpty(appInfo.processName)) {
            Object obj = appInfo.lock;
            synchronized (obj) {
                String name = "";
                try {
                    name = Application.getProcessName();
                    if (TextUtils.isEmpty(name)) {
                        name = "";
                    }
                } catch (Throwable e) {
                    if (DnsLog.enabled) {
                        DnsLog.error("ProcessInfo", "getProcessNameByApplication", e);
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    name = AppInfo.readProcessName();
                }

                if (TextUtils.isEmpty(name)) {
                    name = AppInfo.getProcessName(appInfo.context);
                }

                if (!TextUtils.isEmpty(name)) {
                    appInfo.processName = processName = name;
                }
            }
        }

        // Keeps only the text after the first colon: package app.demo with process app.demo:push
        // gives push, while the main process, equal to the package, gives an empty name.
        if (packageName.equals(processName)) {
            processName = "";
        } else {
            int index = processName.indexOf(":");
            if (index > 0) {
                processName = processName.substring(index + 1);
            }
        }

        // Reading the field makes sure DomainUtils is initialized.
        Pattern pattern = DomainUtils.pattern;
        // For process push and an empty alias the suffix is "_push", and for the main process it
        // is empty, so each named process hands HostDbHelper its own suffix.
        String suffix = new StringBuilder()
                .append(TextUtils.isEmpty(processName) ? "" : "_" + processName)
                .append(!TextUtils.isEmpty(tempAlias) ? "_" + tempAlias : "").toString();
        HostDbHelper hostDbHelper = new HostDbHelper(context, suffix);
        extra = hostDbHelper;
        DnsConfig config = dispatcher.configLoader.config;
        LinkedBlockingQueue<Runnable> runnable = new LinkedBlockingQueue<Runnable>();
        // One worker whose thread may end after 60 idle seconds; queued tasks run one at a time,
        // in order, starting with the DnsDbTask below.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, runnable, new DbThreadFactory());
        this.value = executor;
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DnsDbTask(this, new Object[0], config));
    }

    public SingleUploader(EventStore eventStore, ArrayList events, String moduleId) {
        store = eventStore;
        extra = events;
        value = moduleId;
    }

    @Override
    public void onSuccess(Object json) {
        JSONObject jsonObject = (JSONObject) json;
        List<SingleEvent> singleEvents = (List<SingleEvent>) extra;
        // Event ids are collected so the upload is recorded against the module before anything is
        // deleted.
        String[] uploadIds = new String[singleEvents.size()];
        for (int i = 0; i < singleEvents.size(); i++) {
            uploadIds[i] = singleEvents.get(i).getEventId();
        }
        LogUtil.i(EventStore.TAG, "delay single upload success");
        EventDatabase.getInstance().recordUpload(singleEvents.size(), (String) value, uploadIds);
        EventStore.getInstance().getClass();
        // An empty batch only ends the module's upload, skipping deletion and counters, then falls
        // through to handleUploadSuccess.
        if (singleEvents.size() <= 0) {
            LogUtil.e(EventStore.TAG, "has no single event to delete");
            EventStore.finishSingleUpload((String) value);
        } else {
            boolean deleteResult = true;
            PCConnUtil.onSuccess(singleEvents, 2, null);
            boolean dbResult = false;
            // One event goes through deleteEvent and larger batches through deleteEvents; a count
            // of zero or less marks the deletion as failed.
            if (singleEvents.size() != 0) {
                if (singleEvents.size() == 1) {
                    if (SingleEventManager.Holder.INSTANCE.deleteEvent(singleEvents.get(0)) <= 0) {
                        deleteResult = false;
                    }
                    dbResult = deleteResult;
                } else {
                    if (SingleEventManager.Holder.INSTANCE.deleteEvents((String) value, singleEvents) <= 0) {
                        deleteResult = false;
                    }
                    dbResult = deleteResult;
                }
            }
            // uploadCounts tracks uploads in flight per module. At zero the uploading flag is
            // cleared, and the next single upload starts only if the rows were also deleted.
            HashMap uploadCounts = EventStore.uploadCounts;
            CountUtil.decrement(uploadCounts, (String) value);
            if (CountUtil.getCount(uploadCounts, (String) value) == 0) {
                EventStore.uploadingFlags.put((String) value, Boolean.FALSE);
            }
            if (dbResult && CountUtil.getCount(uploadCounts, (String) value) == 0) {
                LogUtil.i(EventStore.TAG, "uploadSingle");
                SingleEventManager.Holder.INSTANCE.uploadSingle((String) value);
            }
        }
        EventStore.handleUploadSuccess((EventStore) store, jsonObject, (String) value);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        LogUtil.i(EventStore.TAG, "delay single upload fail " + msg);
        EventStore.handleUploadFailure((EventStore) store, (String) value, errorCode);
        EventStore.finishSingleUpload((String) value);
    }

    /**
     * Type 2 cache removal: the key leaves the list and the map, and the counter drops by the
     * entry's JSON text length in default-charset bytes, so {"a":1} subtracts 7. Returns null for
     * an absent key.
     */
    public JSONObject remove(String str) {
        JSONObject jsonObject = ((ConcurrentHashMap<String, JSONObject>) store).get(str);
        if (jsonObject != null) {
            ((List) value).remove(str);
        }
        jsonObject = ((ConcurrentHashMap<String, JSONObject>) store).remove(str);
        if (jsonObject != null) {
            int jsonLen = jsonObject.toString().getBytes().length;
            ((AtomicInteger) extra).addAndGet(-jsonLen);
            return jsonObject;
        }
        return jsonObject;
    }
}
