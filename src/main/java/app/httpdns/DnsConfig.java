package app.httpdns;

/**
 * The network SDK's HttpDNS config: the values of the BC1010, BC1012 and BC1013 sections, each
 * under one name, and the preferences they are stored in.
 */
public final class DnsConfig {
    public PreferencesRegistry.PreferencesHolder preferences;
    // BC1010
    public int provider;
    public String encodedAccountKey;
    public String encodedSecretKey;
    public int firstEnable;
    public boolean httpsRequestEnabled;
    public boolean alternateDomainEnabled;
    public String httpServerIps;
    public String httpsServerIps;
    public int cacheTime;
    public String httpDnsBlackList;
    public String backDomains;
    public boolean ipDirectGuaranteedEnabled;
    public boolean ipDirectFirstEnabled;
    public String ipDirectStrategy;
    public int ipRetryThreshold;
    public String hijackIpList;
    // BC1012
    public String quickAppIpList;
    public String quickAppDomainList;
    public boolean quickAppInterceptEnabled;
    // BC1013
    public String httpHeaderDomainWhiteList;
    public int pingCheckTime;
    public boolean connectMultiplexEnabled;
    public boolean optimalRoutingEnabled;
    public int confidenceNumber;
}
