/*
 * Drives two kinds of DNS work through a Dispatcher, which every use casts the DnsProvider to.
 * preParseDomains reads the current DnsConfig's pre-parse switch and its JSON domain list, and
 * caches the parsed list on that config. After 500 ms on the handler it enqueues one job for each
 * of up to ten domains. Each job checks the dispatcher state and the host, builds a HostRequest,
 * runs a ParseTask and logs the outcome. updateConfig builds a callback chain over the resolver's
 * config and store, then enqueues a ConfigFetchTask that returns a DnsConfig.
 */
package app.dns;

import tasks.ConfigFetchTask;
import tasks.ParseTask;
import tasks.TaskWrapper;

import requests.FetchRequest;
import requests.ParseRequest;

import types.TypeReference;

import lookup.Resolver;

import storage.DnsStore;

import app.upload.Dispatcher;
import app.upload.DnsProvider;
import app.upload.NamedRunnable;

import callbacks.Envelope;
import callbacks.HostRequest;
import callbacks.ResultCallback;
import callbacks.StoreCallback;
import callbacks.WrapperCallback;

import results.ParseResult;

import text.FloatLogUtil;

import logging.DnsLog;

import httpdns.DnsRecord;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class ConfigUpdater {
    /**
     * Every shown use casts this to Dispatcher, so a provider of any other type fails with
     * ClassCastException once work is enqueued or run.
     */
    public final DnsProvider dispatcher;
    public boolean preParsed;
    /**
     * Assigned from outside the constructor; while it is null, preParseDomains still parses and
     * caches the list but schedules nothing.
     */
    public Handler handler;
    /**
     * Volatile so that a config assigned on another thread is seen here; preParseDomains copies it
     * to a local after its checks and works only on that copy from then on.
     */
    public volatile DnsConfig config;

    public ConfigUpdater(DnsProvider provider) {
        super();
        this.dispatcher = provider;
    }

    public final void preParseDomains() {
        if (this.config == null) {
            if (DnsLog.enabled) {
                DnsLog.error("ConfigUpdater", "config is null!");
            }

            return;
        }

        if (!this.config.preParseSwitch) {
            if (DnsLog.enabled) {
                DnsLog.debug("ConfigUpdater", "config pre-parse switch is closed!");
            }

            return;
        }


        DnsConfig currentConfig = this.config;
        // The parsed list is cached on the config object, so each config instance parses its JSON
        // string at most once. A malformed string throws in the JSONArray constructor before any
        // add, and the empty list is cached and not retried.
        if (currentConfig.preParseList == null) {
            ArrayList list = new ArrayList<>();
            if (!TextUtils.isEmpty(currentConfig.preParseDomains)) {
                try {
                    JSONArray array = new JSONArray(currentConfig.preParseDomains);

                    for(int i = 0; i < array.length(); ++i) {
                        // optString turns an element that is not a string into its string form, so
                        // each entry is a string; an empty entry is rejected later by each job's
                        // emptiness check.
                        list.add(array.optString(i));
                    }
                } catch (JSONException e) {
                    DnsLog.warn("Config", "getPreParseList has exception:" + e.getMessage());
                }
            }

            currentConfig.preParseList = list;
        }

        final ArrayList domains = currentConfig.preParseList;
        // An empty JSON array, a blank string or a failed parse all end here with an error log.
        if (domains == null || domains.isEmpty()) {
            if (DnsLog.enabled) {
                DnsLog.error("ConfigUpdater", "config pre-parse domains is empty!");
            }

            return;
        }

        if (this.handler != null) {
            // Runs once, 500 ms later, on the handler's looper. It only creates and enqueues jobs,
            // so the lookups run as separate queued work and not inside this runnable.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (DnsLog.enabled) {
                        DnsLog.debug("ConfigUpdater", "pre-parse domains");
                    }

                    List allDomains = domains;
                    List batch;
                    // At most the first ten domains are pre-parsed.
                    if (allDomains.size() > 10) {
                        batch = allDomains.subList(0, 10);
                    } else {
                        batch = allDomains;
                    }

                    Iterator iterator = batch.iterator();

                    while(iterator.hasNext()) {
                        String domain = (String)iterator.next();
                        DnsProvider dispatcher;
                        NamedRunnable runnable;

                        dispatcher = ConfigUpdater.this.dispatcher;
                        // One job per domain; the loop returns once every job is enqueued and
                        // waits for none of them.
                        runnable = new NamedRunnable("v-pre-parse") {
                            @Override
                            public final void doWork() {
                                DnsProvider provider = ConfigUpdater.this.dispatcher;
                                String host = domain;
                                Dispatcher dispatcher = (Dispatcher)provider;

                                    // Only state 2 lets a lookup go ahead. In any other state the
                                    // job logs and ends, and nothing retries it later.
                                    if (dispatcher.state != 2) {
                                        if (DnsLog.enabled) {
                                            DnsLog.warn("Dispatcher", "parse failed! host=" + host + ", for sdk is not init!");
                                        }
                                        return;
                                    }

                                    if (TextUtils.isEmpty(host)) {
                                        if (DnsLog.enabled) {
                                            DnsLog.warn("Dispatcher", "host is empty!");
                                        }
                                    } else {
                                        // Hosts that Dispatcher.isInvalidHost rejects are logged
                                        // and skipped before any request is built.
                                        if (Dispatcher.isInvalidHost(host)) {
                                            if (DnsLog.enabled) {
                                                DnsLog.warn("Dispatcher", "parse intercepted! host=" + host);
                                            }
                                        } else {
                                            Resolver resolver = dispatcher.resolver;
                                            // Config and store are read from the resolver when the
                                            // job runs and not from this.config, so the job uses
                                            // whatever config the resolver holds at that moment.
                                            DnsConfig resolverConfig = (DnsConfig) resolver.config;
                                            Envelope envelope = new Envelope(resolverConfig, 2);
                                            // A provider value of 1 gives flag 1, and every other
                                            // value gives 0.
                                            int providerFlag = resolverConfig.provider == 1 ? 1 : 0;

                                            HostRequest request = new HostRequest(envelope, providerFlag, host, (DnsStore)resolver.store, (DnsConfig)resolver.config);
                                            // A host for which matchesExcludeList returns false is
                                            // not dropped: its request is still executed below,
                                            // only with blocked set.
                                            if (!Dispatcher.matchesExcludeList(host, dispatcher.configLoader.config)) {
                                                if (DnsLog.enabled) {
                                                    DnsLog.warn("Dispatcher", "parse host=" + host + " is not in white list");
                                                }

                                                request.blocked = true;
                                            }

                                                try {
                                                    // keeps the IOException handler below reachable for the compiler
                                                    if (false) {
                                                        throw (IOException) null;
                                                    }
                                                    Resolver taskResolver = dispatcher.resolver;
                                                    // Each job builds its own ParseRequest over the
                                                    // dispatcher's collector.
                                                    ParseRequest parseRequest = new ParseRequest(dispatcher.collector);
                                                    DnsConfig taskConfig = (DnsConfig)taskResolver.config;
                                                    // A null config throws an unchecked exception, which
                                                    // the IOException handler below does not catch, so
                                                    // it leaves doWork.
                                                    if (taskConfig == null) {
                                                        throw new RuntimeException("request and config must be not null!");
                                                    }

                                                    WrapperCallback wrapperCallback = new WrapperCallback(request);
                                                    ParseResult result = (ParseResult) new ParseTask(dispatcher, request, taskConfig, wrapperCallback, parseRequest).execute();
                                                    // The outcome is checked here. A non-null result
                                                    // whose record is non-empty logs success, and an
                                                    // empty record logs missing IPs. A null result or
                                                    // null record falls through to the null-response
                                                    // warning.
                                                    if (result != null){
                                                        DnsRecord record = result.record;
                                                        if (record != null) {
                                                            if (!record.isEmpty()) {
                                                                if (DnsLog.enabled) {
                                                                    DnsLog.debug("Dispatcher", "parse succeed! host="+host);
                                                                }
                                                                return;
                                                            }else {
                                                                if (DnsLog.enabled) {
                                                                    DnsLog.warn("Dispatcher", "parse failed: ips is null, host=" + host);
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    if (DnsLog.enabled) {
                                                        DnsLog.warn("Dispatcher", "parse failed: response is null, host=" + host);
                                                    }

                                                }catch(IOException e2){
                                                    // An IOException from execute is only logged with
                                                    // the host and exception text; the domain is not
                                                    // retried.
                                                    StringBuilder message = FloatLogUtil.concatBuilder("parse has error! host=", host, ", exception=");
                                                    DnsLog.warn("Dispatcher", message.append(e2.toString()).toString());}
                                            }

                                        }
                            }
                        };

                        ((Dispatcher) dispatcher).enqueue(runnable);
                    }

                }
            }, 500);
        }
    }

    /**
     * Called by ConfigUpdateTask for kind 0. It returns as soon as the fetch job is enqueued, so
     * the new config arrives later through the StoreCallback and ResultCallback chain, not as a
     * return value. Both callbacks and the task take the same storeCallback instance.
     */
    public final void updateConfig() {
        if (DnsLog.enabled) {
            DnsLog.debug("ConfigUpdater", "doUpdateConfig");
        }

        Resolver resolver = ((Dispatcher)this.dispatcher).resolver;
        // This envelope is built with 1, while the pre-parse jobs build theirs with 2.
        Envelope envelope = new Envelope((DnsConfig)resolver.config, 1);
        StoreCallback storeCallback = new StoreCallback(envelope, (DnsStore)resolver.store);
        DnsProvider provider = this.dispatcher;
        Dispatcher dispatcher = (Dispatcher)provider;
        Resolver currentResolver = dispatcher.resolver;
        FetchRequest fetchRequest = new FetchRequest();
        DnsConfig currentConfig = (DnsConfig)currentResolver.config;
        // A missing resolver config throws here, before anything is enqueued.
        if (currentConfig == null) {
            throw new RuntimeException("request and config must be not null!");
        } else {
            ResultCallback resultCallback = new ResultCallback(storeCallback);
            ConfigFetchTask fetchTask = new ConfigFetchTask(provider, storeCallback, currentConfig, resultCallback, fetchRequest);
            // Being an anonymous subclass, this records DnsConfig in its generic supertype, where
            // reflection can read it; a direct instance would lose the argument to erasure.
            TypeReference<DnsConfig> typeReference = new TypeReference<DnsConfig>() {
            };
            dispatcher.enqueue(new TaskWrapper.Job(fetchTask, typeReference));
        }
    }
}
