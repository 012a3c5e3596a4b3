package com.vivo.familycare.widget.util;

import F.c_2;
import F.g_2;

import L.j_2;

import M.a_2;

import Q.m_2;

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
public class OkHttpDns implements m_2 {
    public OkHttpDns(int flag) {
        this();
    }

    private OkHttpDns() {
    }

    /**
     * Holder idiom: the instance is created on the first call, and JVM class initialisation makes
     * that creation thread-safe.
     */
    public static OkHttpDns getInstance() {
        return OkHttpDns.Holder.INSTANCE;
    }

    @Override
    public final List<InetAddress> a(String hostname) {
        try {
            g_2 serviceImpl = F.f_2.a;
            Context context = (Context) serviceImpl.c;
            c_2 dnsClient = (c_2) serviceImpl.b_4;
            a_2 dnsResult = null;
            // dnsClient stays the service's default client when the context is null or no
            // per-package client is found.
            if (context == null) {
                J.a_2.b("HttpDnsServiceImpl", "context is null!");
            } else {
                boolean emptyPackage = TextUtils.isEmpty("");
                ConcurrentHashMap clients = (ConcurrentHashMap) serviceImpl.a;
                c_2 packageClient;
                if (emptyPackage) {
                    packageClient = (c_2) clients.get(((Context) serviceImpl.c).getPackageName());
                } else if (clients.containsKey("")) {
                    packageClient = (c_2) clients.get("");
                } else {
                    packageClient = null;
                }
                if (packageClient == null) {
                    J.a_2.b("HttpDnsServiceImpl", "package is not init:");
                } else {
                    dnsClient = packageClient;
                }
            }
            // Only client state 2 proceeds to a lookup. Any other state leaves dnsResult null,
            // which falls back to system DNS.
            if (dnsClient.j != 2) {
                if (J.a_2.h) {
                    J.a_2.b("Dispatcher", "dns result: host=" + hostname + ", request dns failed! for sdk is not init!");
                }
            } else {
                D.a_2 config = dnsClient.c.a;
                D.c_2 updater = dnsClient.c;
                boolean logEnabled = J.a_2.h;
                if (logEnabled) {
                    J.a_2.d("ConfigUpdater",
                            new StringBuilder("check update config, this ").append(updater.c ? "is" : "is not")
                            .append(" system persistent app").toString());
                }
                checkConfig: {
                    // State 0 always starts the check. State 3 starts it always when updater.c is
                    // true, otherwise only when h() is false.
                    if (!updater.c ? updater.a.N == 0 || updater.a.N == 3 && !updater.a.h() : updater.a.N == 0 || updater.a.N == 3) {
                        D.c_2 configUpdater = dnsClient.c;
                        if (configUpdater.a == null) {
                            if (logEnabled) {
                                J.a_2.b("ConfigUpdater", "please first init SDK!");
                            }
                        } else {
                            D.a_2 currentConfig = configUpdater.a;
                            int refreshCount = currentConfig.k;
                            // A negative refreshCount skips the expiry test and goes straight to
                            // the update below.
                            if (refreshCount >= 0) {
                                long lastUpdateTime = currentConfig.f;
                                // With refreshCount 3 and O equal to 600000, timeGap is 1800000.
                                long timeGap = refreshCount * D.a_2.O;
                                // A non-positive last update time is treated as expired and falls
                                // through to the update.
                                if (lastUpdateTime <= 0L) {
                                    if (logEnabled) {
                                        J.a_2.a(3, "Config",
                                                "compareTime: request api config of refresh compare time, update time <= 0!!!",
                                                null);
                                    }
                                } else {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // abs keeps a clock set backwards measurable; now 1000 and
                                    // last 4000 give 3000.
                                    long diff = Math.abs(currentTimeMillis - lastUpdateTime);
                                    if (logEnabled) {
                                        J.a_2.d("Config",
                                                "compare time of request api config of refresh, current time: "
                                                + currentTimeMillis + ", last time: " + lastUpdateTime + ", diff time:" + diff
                                                + ", timeGap: " + timeGap);
                                    }
                                    // Counts as fresh only inside the gap with h() true. State
                                    // then becomes 3 and no update runs.
                                    if (diff < timeGap && configUpdater.a.h()) {
                                        if (logEnabled) {
                                            J.a_2.d("ConfigUpdater", "config is not expired");
                                        }
                                        configUpdater.a.N = 3;
                                        break checkConfig;
                                    }
                                }
                            }
                            // State 1 is set before the update is either delayed or forced.
                            configUpdater.a.N = 1;
                            D.a_2 updatingConfig = configUpdater.a;
                            if (updatingConfig.h()) {
                                int retryCount = updatingConfig.G;
                                // When h() is true, up to three delayed retries each raise G and
                                // post the update. On the next pass G resets to 0 and the update
                                // is forced now.
                                if (retryCount < 3) {
                                    updatingConfig.G = retryCount + 1;
                                    updatingConfig.a();
                                    if (logEnabled) {
                                        J.a_2.b("ConfigUpdater", "delay update config " + configUpdater.a.F + " minutes");
                                    }
                                    Handler handler = configUpdater.d;
                                    D.b_2 updateTask = new D.b_2(configUpdater, 0);
                                    long delayMinutes = configUpdater.a.F;
                                    // Delay is F minutes in milliseconds; F = 5 gives 300000.
                                    handler.postDelayed(updateTask, TimeUnit.MINUTES.toMillis(1L) * delayMinutes);
                                    break checkConfig;
                                }
                                updatingConfig.G = 0;
                                updatingConfig.a();
                            }
                            if (logEnabled) {
                                J.a_2.b("ConfigUpdater", "force update config for expire count");
                            }
                            configUpdater.b();
                        }
                    }
                }
                // Intercepted hosts get no HttpDNS request and go to system DNS.
                if (c_2.c(hostname)) {
                    if (logEnabled) {
                        J.a_2.b("Dispatcher", "dns result: host=" + hostname + ", request dns failed! for intercepted!");
                    }
                    dnsResult = null;
                } else {
                    C0.c_2 requestFactory = dnsClient.d;
                    D.a_2 requestConfig = (D.a_2) requestFactory.a;
                    j_2 requestParams = new j_2(requestConfig, 2);
                    // mode is 1 only when g equals 1, otherwise 0.
                    int mode = requestConfig.g == 1 ? 1 : 0;
                    L.g_2 request = new L.g_2(requestParams, mode, hostname, (K.b_2) requestFactory.b, (D.a_2) requestFactory.a);
                    // Hosts outside the white list are still requested, but with l set to true.
                    if (!c_2.b(hostname, config)) {
                        if (logEnabled) {
                            J.a_2.b("Dispatcher", "host:" + hostname + " is not in white list! set local only");
                        }
                        request.l = true;
                    }
                    request.p = 14;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        C0.c_2 dispatchFactory = dnsClient.d;
                        A.c_2 callback = new A.c_2(dnsClient.e);
                        D.a_2 dispatchConfig = (D.a_2) dispatchFactory.a;
                        // This RuntimeException is not caught by the IOException handler below. It
                        // escapes through sneakyThrow without falling back to system DNS.
                        if (dispatchConfig == null) {
                            throw new RuntimeException("request and config must be not null!");
                        }
                        L.e_2 requestWrapper = new L.e_2(request);
                        dnsResult = (a_2) new B.c_2(dnsClient, request, dispatchConfig, requestWrapper, callback).a();
                        if (logEnabled) {
                            O.f_2 ipRecord;
                            if (dnsResult != null && (ipRecord = dnsResult.e) != null) {
                                if (!ipRecord.d()) {
                                    J.a_2.d("Dispatcher", "dns result: host=" + hostname + ", request dns succeed!");
                                } else {
                                    J.a_2.b("Dispatcher", "dns result: host=" + hostname + ", request dns failed! ips is null");
                                }
                            } else {
                                J.a_2.b("Dispatcher",
                                        "dns result: host=" + hostname + ", request dns failed! response is null");
                            }
                        }
                    } catch (IOException e) {
                        // An IOException only clears the result, so resolution falls back to
                        // system DNS.
                        if (J.a_2.h) {
                            J.a_2.b("Dispatcher",
                                    O0.a_2.h("dns result: host=", hostname, ", request ip has error!").append(e.toString())
                                    .toString());
                        }
                        dnsResult = null;
                    }
                }
            }
            O.f_2 ipResult;
            String[] remoteIps;
            // An empty array when there is no result or d() is true forces the system fallback.
            if (dnsResult != null && (ipResult = dnsResult.e) != null && !ipResult.d()) {
                remoteIps = dnsResult.e.c;
            } else {
                remoteIps = new String[0];
            }
            if (remoteIps != null && remoteIps.length > 0) {
                try {
                    List<InetAddress> resultList = new ArrayList<>();
                    for (String ip : remoteIps) {
                        // Each entry is expected to be an IP literal, which getAllByName converts
                        // without a network lookup.
                        resultList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    }
                    if (!resultList.isEmpty()) {
                        return resultList;
                    }
                } catch (UnknownHostException e) {
                    FCWLogUtil.INSTANCE.e("OkHttpDns", "OkHttpDns UnknownHostException:" + e.getMessage());
                }
            }
            // Without this check, getAllByName(null) would return the loopback address instead of
            // failing.
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }
            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                // An NPE from the platform resolver becomes UnknownHostException with the cause
                // kept, so callers see one exception type.
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as UnknownHostException leave a() unwrapped even though it
            // does not declare them.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    public static final class Holder {
        public static final OkHttpDns INSTANCE = new OkHttpDns(0);

        private Holder() {
        }
    }
}
