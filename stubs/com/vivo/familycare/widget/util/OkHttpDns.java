/*
 * TEMPORARY smallest compiling copy for the core branch only: stands in for the first commit's
 * util/OkHttpDns.java (owned by the httpdns branch, still out of this branch's build) so that
 * OkHttpUtils compiles. It resolves through the system resolver. Drop this file at merge, when the
 * httpdns branch's OkHttpDns is in the build.
 */
package com.vivo.familycare.widget.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static final OkHttpDns INSTANCE = new OkHttpDns();

    private OkHttpDns() {
    }

    public static OkHttpDns getInstance() {
        return INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
