/*
 * Holds HTTP DNS settings. Fields tagged @PrefField carry the key that PrefsCache handles them
 * under, while untagged fields such as the maps, lists, state and errorIps are plain in-memory
 * members. Some values are derived lazily: getErrorIps splits errorIpsOrRegexs once, and
 * ConfigUpdater fills preParseList. markUpdated stamps the time, clears expireCount, sets state to
 * 2 and then commits. toString masks secret and token.
 */
package app.dns;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import httpdns.PrefsCache;
import httpdns.PrefsCache.PrefField;
import httpdns.PrefsCache.PrefFile;

import logging.DnsLog;

import util.DomainUtils;

@PrefFile("http-dns-config")
public final class DnsConfig extends PrefsCache {

    /**
     * 60000 milliseconds.
     */
    public static final long ONE_MINUTE = TimeUnit.MINUTES.toMillis(1);
    @PrefField(group = 1, value = "token")
    public String token;
    public HashMap hostMap;
    public HashMap ipMap;
    @PrefField("provider")
    public int provider;
    @PrefField("last-update-time")
    public long lastUpdateTime;
    @PrefField("firstEnable")
    public int firstEnable;
    public volatile int state;
    @PrefField("cacheTime")
    public int cacheTime;
    @PrefField("scheme")
    public int scheme;
    @PrefField("expireTime")
    public int expireTime;
    @PrefField("forbiden")
    public int forbidden;
    @PrefField("expireCount")
    public int expireCount;
    @PrefField(group = 1, value = "accountId")
    public String accountId;
    @PrefField(group = 1, value = "secret")
    public String secret;
    @PrefField("httpServerIps")
    public String httpServerIps;
    @PrefField("httpsServerIps")
    public String httpsServerIps;
    public ArrayList ipList;
    @PrefField("blackList")
    public String blackList;
    @PrefField("dataVersion")
    public String dataVersion;
    @PrefField("errorIpsOrRegexs")
    public String errorIpsOrRegexs;
    @PrefField("allowHttpOnly")
    public boolean allowHttpOnly;
    @PrefField("backDomains")
    public String backDomains;
    @PrefField("SampleRatio")
    public String sampleRatio;
    @PrefField("monitorSwitch")
    public boolean monitorSwitch;
    @PrefField("preParseSwitch")
    public boolean preParseSwitch;
    @PrefField("preParseDomains")
    public String preParseDomains;
    @PrefField("optimisticSwitch")
    public boolean optimisticSwitch;
    @PrefField("optimisticTime")
    public int optimisticTime;
    @PrefField("optimisticList")
    public String optimisticList;
    public ArrayList pendingList;
    @PrefField("ipDirectGuaranteedEnable")
    public boolean ipDirectGuaranteedEnable;
    @PrefField("ipDirectStrategy")
    public String ipDirectStrategy;
    @PrefField("delayTime")
    public int delayTime;
    /**
     * Filled once by ConfigUpdater.preParseDomains from preParseDomains. While it is set, a
     * changed preParseDomains string is not re-read for this object.
     */
    public ArrayList preParseList;
    /**
     * Cache for getErrorIps; it stays null until that method has run and returned a non-null
     * array.
     */
    public String[] errorIps;

    /**
     * Splits on the first call and reuses the array afterwards, so later changes to
     * errorIpsOrRegexs do not show up. A null result from splitDomains is not cached, so the split
     * is tried again on the next call.
     */
    public final String[] getErrorIps() {
        if (this.errorIps == null) {

            this.errorIps = DomainUtils.splitDomains(this.errorIpsOrRegexs);
        }
        return this.errorIps;
    }

    /**
     * True only when accountId differs from the fixed value tested here and secret is non-empty.
     * accountId must be non-null, because equals is called on it.
     */
    public final boolean isAccountValid() {
        return !this.accountId.equals("00000") && !TextUtils.isEmpty(this.secret);
    }

    /**
     * The fields are set before commit so that the stored copy holds the new time and the zero
     * expireCount.
     */
    public final void markUpdated() {
        this.lastUpdateTime = System.currentTimeMillis();
        this.expireCount = 0;
        this.state = 2;
        if (DnsLog.enabled) {
            DnsLog.debug("Config", "update config:" + this.toString());
        }

        this.commit();
    }

    @Override
    public final String toString() {
        // Secret and token print as *** when set and as null when unset. errorIps prints from the
        // cache, so it shows null until getErrorIps has run.
        return "Config{updateTime=" + this.lastUpdateTime + ", provider=" + this.provider + ", strategy=" +
                this.firstEnable + ", cacheTime=" + this.cacheTime + ", scheme=" + this.scheme +
                ", expireTime=" + this.expireTime + ", expireCount=" + this.expireCount +
                ", forbiden=" + this.forbidden + ", monitorSwitch=" + this.monitorSwitch +
                ", accountId=\'" + this.accountId + '\'' + ", secret=\'" + (this.secret == null ? null : "***") +
                '\'' + ", token=\'" + (this.token == null ? null : "***") + '\'' + ", httpServerIps=\'" +
                this.httpServerIps + '\'' + ", httpsServerIps=\'" +
                this.httpsServerIps + '\'' + ", dataVersion=\'" + this.dataVersion +
                '\'' + ", allowHttpOnly=" + this.allowHttpOnly + ", whiteList=" + this.blackList +
                ", optimisticSwitch=" + this.optimisticSwitch + ", optimisticTime=" + this.optimisticTime +
                ", optimisticList=" + this.optimisticList + ", errorIpsStr=\'" + this.errorIpsOrRegexs +
                '\'' + ", dispersionDuration=0, backDomains=\'" +
                this.backDomains + '\'' + ", preParseSwitch=" + this.preParseSwitch +
                ", preParseDomains=\'" + this.preParseDomains + '\'' + ", ipDirectGuaranteedEnable=" +
                this.ipDirectGuaranteedEnable + ", directGuaranteedDomainIps=\'" +
                this.ipDirectStrategy + '\'' + ", errorIpsOrRegexs=" + Arrays.toString((Object[])this.errorIps) + '}';
    }

    /**
     * A null or non-numeric string throws NumberFormatException and falls back to 100. For
     * example, "30" gives 30, while "abc" or null gives 100.
     */
    public final int getSampleRatio() {
        try {
            return Integer.parseInt(this.sampleRatio);
        } catch (NumberFormatException e) {
            DnsLog.warn("Config", "getSampleRatio has exception:" + e.getMessage());
            return 100;
        }

    }

    public DnsConfig(Context context, String fileName) {
        super(context, fileName);
    }
}
