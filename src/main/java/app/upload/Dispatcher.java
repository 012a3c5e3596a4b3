/*
 * Runs named tasks on a thread pool with at most 16 running at once. Extra tasks are queued in
 * arrival order, and the oldest queued task starts as each running one finishes. It also holds the
 * objects the init task fills in, and a volatile state that reaches STATE_LOCAL_PARSED once they
 * are set. Static helpers reject malformed hosts and IP literals and match a host against an
 * exclude list that is parsed lazily from JSON.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import logging.DnsLog;
import util.AppInfo;
import util.DomainUtils;
import lookup.Resolver;
import storage.DnsStore;
import remote.RemoteConfig;
import collect.DefaultCollector;
import app.dns.ConfigUpdater;
import app.dns.DnsConfig;

public final class Dispatcher implements DnsProvider {
    public static final RemoteConfig DEFAULT_CONFIG = new RemoteConfig(new RemoteConfig.Builder());

    static final int STATE_LOCAL_PARSED = 2;
    public final int maxConcurrent = 16;
    public final ArrayDeque<NamedRunnable> pendingTasks = new ArrayDeque<>();
    public final ArrayDeque<NamedRunnable> runningTasks = new ArrayDeque<>();

    public final ThreadPoolExecutor executor;

    public final ConfigUpdater configLoader;
    
    public Context context;
    public AppInfo appInfo;
    public Resolver resolver;
    public volatile int state = 0;
    public RemoteConfig config;
    public DnsStore store;
    public SingleUploader updater;
    public DefaultCollector collector;

    /**
     * Returns true for anything that should not be resolved by name: a string that fails the
     * domain check, or a literal IP address.
     */
    public static boolean isInvalidHost(String host) {
        if (!DomainUtils.isValidDomain(host)) {
            if (DnsLog.enabled) {
                DnsLog.warn("Dispatcher", "host is invalid! host:" + host);
            }
            return true;
        }
        if (DomainUtils.isIpAddress(host)) {
            if (DnsLog.enabled) {
                DnsLog.warn("Dispatcher", "host is ip:" + host);
            }
            return true;
        }
        return false;
    }

    public static RemoteConfig getDefaultConfig() {
        return DEFAULT_CONFIG;
    }

    public Dispatcher() {
        ThreadPoolExecutor threadPool;
        // pool creation is serialized on a shared class lock
        synchronized (ExecutorFactory.class) {
            // Zero core threads, no thread cap and a SynchronousQueue hand each task straight to
            // an idle or new thread, and idle threads exit after 60 seconds. The real limit on
            // concurrency is maxConcurrent in enqueue.
            threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<>(), new NamedThreadFactory());
        }
        executor = threadPool;
        configLoader = new ConfigUpdater(this);
    }

    /**
     * Up to 16 tasks run at once, and the 17th waits in pendingTasks. The finally block frees the
     * slot even when the task throws.
     */
    public final synchronized void enqueue(NamedRunnable task) {
        if (runningTasks.size() < maxConcurrent) {
            runningTasks.add(task);
            executor.execute(() -> {
                try {
                    task.run();
                } finally {
                    finished(task);
                }
            });
        } else {
            pendingTasks.add(task);
        }
    }

    /** Frees the finished task's slot and starts the oldest pending task. */
    final synchronized void finished(NamedRunnable task) {
        runningTasks.remove(task);
        NamedRunnable next = pendingTasks.poll();
        if (next != null) {
            // enqueue synchronizes on the same monitor, so this reentrant call runs under the lock
            // already held. Because a slot was just freed, the polled task is normally started at
            // once.
            enqueue(next);
        }
    }

    /**
     * The JSON blacklist is parsed once and cached in dnsConfig.ipList. If the JSONArray cannot be
     * built, the error is printed and an empty list is cached, so later calls return false without
     * retrying.
     */
    public static boolean matchesExcludeList(String host, DnsConfig dnsConfig) {
        if (dnsConfig.ipList == null) {
            ArrayList<String> ipList = new ArrayList<>();
            if (!TextUtils.isEmpty(dnsConfig.blackList)) {
                try {
                    JSONArray jsonArray = new JSONArray(dnsConfig.blackList);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ipList.add(jsonArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dnsConfig.ipList = ipList;
        }
        ArrayList<String> items = dnsConfig.ipList;
        if (items.isEmpty()) {
            return false;
        }
        for (String pattern : items) {
            if (TextUtils.isEmpty(pattern)) {
                continue;
            }
            // A leading star becomes a regex: "*.example.com" turns into ".*.example.com", which
            // host.matches accepts for "a.example.com". Other entries match either by exact
            // trimmed text or as regexes.
            if (pattern.startsWith("*")) {
                pattern = "." + pattern;
            }
            if (pattern.trim().equals(host) || host.matches(pattern)) {
                return true;
            }
        }
        return false;
    }
}
