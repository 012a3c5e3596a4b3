/*
 * Answers OkHttp host lookups from an HttpDNS dispatcher when it can, and otherwise from
 * InetAddress.getAllByName. Each lookup takes the context and the default Dispatcher from
 * Defaults.DEFAULT, may swap in a Dispatcher from that object's map, and continues only when the
 * chosen dispatcher's state is 2. It then runs the ConfigUpdater check, which can mark the config
 * fresh, post a delayed update or force one. After that it builds a HostRequest and executes a
 * ParseTask with it. IP strings from a non-empty result become addresses; a missing, empty or
 * unparseable result leads to the system lookup.
 */
package com.vivo.familycare.widget.util;

import app.dns.ConfigUpdateTask;
import app.dns.ConfigUpdater;
import app.dns.DnsConfig;
import app.upload.Defaults;
import app.upload.Dispatcher;
import app.upload.SingleUploader;

import callbacks.Envelope;
import callbacks.HostRequest;
import callbacks.WrapperCallback;

import httpdns.DnsRecord;

import logging.DnsLog;

import lookup.Resolver;

import okhttp3.Dns;

import requests.ParseRequest;

import results.ParseResult;

import storage.DnsStore;

import tasks.ParseTask;

import text.FloatLogUtil;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.common.util.FCWLogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Resolves host names through HttpDNS first and falls back to the system resolver.
 */
public class OkHttpDns implements Dns {
    public OkHttpDns(int flag) {
        this();
    }

    private OkHttpDns() {
    }

    /**
     * Holder is initialised on first use, so the first call creates the instance and later calls
     * share it. JVM class initialisation runs that creation once even if several threads make the
     * first call together.
     */
    public static OkHttpDns getInstance() {
        return OkHttpDns.Holder.INSTANCE;
    }

    @Override
    public final List<InetAddress> lookup(String hostname) {
        try {
            // value is read as the Context, and extra as the Dispatcher used when no entry from
            // the map replaces it.
            SingleUploader serviceImpl = Defaults.DEFAULT;
            Context context = (Context) serviceImpl.value;
            Dispatcher dnsClient = (Dispatcher) serviceImpl.extra;
            ParseResult dnsResult = null;
            // Without a context the default dispatcher stays in use and only a warning is logged.
            if (context == null) {
                DnsLog.warn("HttpDnsServiceImpl", "context is null!");
            } else {
                boolean emptyPackage = TextUtils.isEmpty("");
                ConcurrentHashMap clients = (ConcurrentHashMap) serviceImpl.store;
                Dispatcher packageClient;
                if (emptyPackage) {
                    packageClient = (Dispatcher) clients.get(((Context) serviceImpl.value).getPackageName());
                } else if (clients.containsKey("")) {
                    packageClient = (Dispatcher) clients.get("");
                } else {
                    packageClient = null;
                }
                // A null entry from the map keeps the default dispatcher and logs a warning.
                if (packageClient == null) {
                    DnsLog.warn("HttpDnsServiceImpl", "package is not init:");
                } else {
                    dnsClient = packageClient;
                }
            }
            // Only state 2 lets a request run. Any other state skips both the config check and the
            // request and leaves dnsResult null, so the system resolver answers.
            if (dnsClient.state != 2) {
                if (DnsLog.enabled) {
                    DnsLog.warn("Dispatcher", "dns result: host=" + hostname + ", request dns failed! for sdk is not init!");
                }
            } else {
                // This reference is used later for the white-list test. If the update check below
                // replaces updater.config, that test still sees the object read here.
                DnsConfig config = dnsClient.configLoader.config;
                ConfigUpdater updater = dnsClient.configLoader;
                boolean logEnabled = DnsLog.enabled;
                if (logEnabled) {
                    DnsLog.debug("ConfigUpdater",
                            new StringBuilder("check update config, this ").append(updater.preParsed ? "is" : "is not")
                            .append(" system persistent app").toString());
                }
                // Every break checkConfig exits only the update logic; the host check and request
                // below always run.
                checkConfig: {
                    // State 0 always starts the check. State 3 starts it always when preParsed is
                    // true, otherwise only when isAccountValid() is false.
                    if (!updater.preParsed ? updater.config.state == 0 || updater.config.state == 3 && !updater.config.isAccountValid() : updater.config.state == 0 || updater.config.state == 3) {
                        ConfigUpdater configUpdater = dnsClient.configLoader;
                        if (configUpdater.config == null) {
                            if (logEnabled) {
                                DnsLog.warn("ConfigUpdater", "please first init SDK!");
                            }
                        } else {
                            DnsConfig currentConfig = configUpdater.config;
                            int refreshCount = currentConfig.expireTime;
                            // A negative expireTime skips the freshness test and goes straight to
                            // marking state 1.
                            if (refreshCount >= 0) {
                                long lastUpdateTime = currentConfig.lastUpdateTime;
                                // With refreshCount 3 and ONE_MINUTE equal to 60000, timeGap is 180000.
                                long timeGap = refreshCount * DnsConfig.ONE_MINUTE;
                                // A lastUpdateTime of 0 or less counts as no usable time, so
                                // control falls through to the update as if the config had
                                // expired.
                                if (lastUpdateTime <= 0L) {
                                    if (logEnabled) {
                                        DnsLog.log(3, "Config",
                                                "compareTime: request api config of refresh compare time, update time <= 0!!!",
                                                null);
                                    }
                                } else {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // Math.abs treats a clock that moved backwards the same as one
                                    // that moved forwards. For example, last 1000000 and now
                                    // 1060000 give diff 60000, which is inside a 180000 gap.
                                    long diff = Math.abs(currentTimeMillis - lastUpdateTime);
                                    if (logEnabled) {
                                        DnsLog.debug("Config",
                                                "compare time of request api config of refresh, current time: "
                                                + currentTimeMillis + ", last time: " + lastUpdateTime + ", diff time:" + diff
                                                + ", timeGap: " + timeGap);
                                    }
                                    // Counts as fresh only inside the gap with isAccountValid() true. State
                                    // then becomes 3 and no update runs.
                                    if (diff < timeGap && configUpdater.config.isAccountValid()) {
                                        if (logEnabled) {
                                            DnsLog.debug("ConfigUpdater", "config is not expired");
                                        }
                                        configUpdater.config.state = 3;
                                        break checkConfig;
                                    }
                                }
                            }
                            // Only states 0 and 3 enter the check, so once state is 1 a later
                            // lookup does not start another update.
                            configUpdater.config.state = 1;
                            DnsConfig updatingConfig = configUpdater.config;
                            if (updatingConfig.isAccountValid()) {
                                int retryCount = updatingConfig.expireCount;
                                // When isAccountValid() is true, up to three delayed retries each raise expireCount and
                                // post the update. On the next pass expireCount resets to 0 and the update
                                // is forced now.
                                if (retryCount < 3) {
                                    updatingConfig.expireCount = retryCount + 1;
                                    updatingConfig.commit();
                                    if (logEnabled) {
                                        DnsLog.warn("ConfigUpdater", "delay update config " + configUpdater.config.delayTime + " minutes");
                                    }
                                    Handler handler = configUpdater.handler;
                                    // Handler.postDelayed runs the task on the handler's looper
                                    // after the delay, not on the lookup thread.
                                    ConfigUpdateTask updateTask = new ConfigUpdateTask(configUpdater, 0);
                                    long delayMinutes = configUpdater.config.delayTime;
                                    // Delay is delayTime minutes in milliseconds; delayTime = 5 gives 300000.
                                    handler.postDelayed(updateTask, TimeUnit.MINUTES.toMillis(1L) * delayMinutes);
                                    break checkConfig;
                                }
                                // Reached with expireCount 3 or more. Counts 0, 1 and 2 each post
                                // a delayed task; the reset lets the next expiry start over with
                                // delayed retries.
                                updatingConfig.expireCount = 0;
                                updatingConfig.commit();
                            }
                            // When isAccountValid() is false, expireCount is not touched and the
                            // update is always forced.
                            if (logEnabled) {
                                DnsLog.warn("ConfigUpdater", "force update config for expire count");
                            }
                            // The update is started here, before the host request below is built.
                            configUpdater.updateConfig();
                        }
                    }
                }
                // An intercepted host gives a null result and falls through to the system
                // resolver.
                if (Dispatcher.isInvalidHost(hostname)) {
                    if (logEnabled) {
                        DnsLog.warn("Dispatcher", "dns result: host=" + hostname + ", request dns failed! for intercepted!");
                    }
                    dnsResult = null;
                } else {
                    Resolver requestFactory = dnsClient.resolver;
                    DnsConfig requestConfig = (DnsConfig) requestFactory.config;
                    Envelope requestParams = new Envelope(requestConfig, 2);
                    // mode is 1 only when provider equals 1, otherwise 0.
                    int mode = requestConfig.provider == 1 ? 1 : 0;
                    HostRequest request = new HostRequest(requestParams, mode, hostname, (DnsStore) requestFactory.store, (DnsConfig) requestFactory.config);
                    // Hosts outside the white list are still requested, but with blocked set to true.
                    if (!Dispatcher.matchesExcludeList(hostname, config)) {
                        if (logEnabled) {
                            DnsLog.warn("Dispatcher", "host:" + hostname + " is not in white list! set local only");
                        }
                        request.blocked = true;
                    }
                    request.retryFlags = 14;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        Resolver dispatchFactory = dnsClient.resolver;
                        ParseRequest callback = new ParseRequest(dnsClient.collector);
                        DnsConfig dispatchConfig = (DnsConfig) dispatchFactory.config;
                        // A null config throws a RuntimeException. That is not an IOException, so
                        // it skips the catch below and reaches sneakyThrow, failing the whole
                        // lookup with no system fallback.
                        if (dispatchConfig == null) {
                            throw new RuntimeException("request and config must be not null!");
                        }
                        WrapperCallback requestWrapper = new WrapperCallback(request);
                        // execute returns the result directly, so the lookup waits for the HttpDNS
                        // answer before going on.
                        dnsResult = (ParseResult) new ParseTask(dnsClient, request, dispatchConfig, requestWrapper, callback).execute();
                        // This logging runs only when DnsLog is enabled and never changes
                        // dnsResult.
                        if (logEnabled) {
                            DnsRecord ipRecord;
                            if (dnsResult != null && (ipRecord = dnsResult.record) != null) {
                                if (!ipRecord.isEmpty()) {
                                    DnsLog.debug("Dispatcher", "dns result: host=" + hostname + ", request dns succeed!");
                                } else {
                                    DnsLog.warn("Dispatcher", "dns result: host=" + hostname + ", request dns failed! ips is null");
                                }
                            } else {
                                DnsLog.warn("Dispatcher",
                                        "dns result: host=" + hostname + ", request dns failed! response is null");
                            }
                        }
                    } catch (IOException e) {
                        if (DnsLog.enabled) {
                            DnsLog.warn("Dispatcher",
                                    FloatLogUtil.concatBuilder("dns result: host=", hostname, ", request ip has error!").append(e.toString())
                                    .toString());
                        }
                        // An IOException from the task leaves a null result, so the system
                        // resolver answers instead.
                        dnsResult = null;
                    }
                }
            }
            DnsRecord ipResult;
            String[] remoteIps;
            // An empty array when there is no result or the record is empty forces the system fallback.
            if (dnsResult != null && (ipResult = dnsResult.record) != null && !ipResult.isEmpty()) {
                remoteIps = dnsResult.record.ips;
            } else {
                remoteIps = new String[0];
            }
            // A record whose ips array is null also goes to the system fallback.
            if (remoteIps != null && remoteIps.length > 0) {
                // The try wraps the whole loop, so an UnknownHostException for any one string
                // discards every address collected so far and falls back.
                try {
                    List<InetAddress> resultList = new ArrayList<>();
                    for (String ip : remoteIps) {
                        // For an IP literal, getAllByName returns exactly one address without a
                        // network query, so two literal strings give two addresses in their
                        // original order.
                        resultList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    }
                    if (!resultList.isEmpty()) {
                        return resultList;
                    }
                } catch (UnknownHostException e) {
                    FCWLogUtil.INSTANCE.e("OkHttpDns", "OkHttpDns UnknownHostException:" + e.getMessage());
                }
            }
            // A null host is rejected only here, after the HttpDNS path has already run with it.
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }
            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                // A NullPointerException from the system lookup is rethrown as
                // UnknownHostException, with the original as its cause, so callers see a single
                // failure type.
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, is rethrown as the same object through sneakyThrow,
            // so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original object is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }

    public static final class Holder {
        public static final OkHttpDns INSTANCE = new OkHttpDns(0);

        private Holder() {
        }
    }
}
