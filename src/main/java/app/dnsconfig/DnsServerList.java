/*
 * Process-wide holder of the IP list, the domain list and the on/off flag for quick-app
 * interception. getInstance seeds both lists from the built-in defaults with interception off.
 * applyConfig later replaces them with the comma-separated lists from a DnsConfig, dropping blank
 * and duplicate entries.
 */
package app.dnsconfig;

import android.text.TextUtils;

import app.httpdns.DnsConfig;
import app.httpdns.HttpDnsManager;

import java.util.ArrayList;
import java.util.Arrays;

public final class DnsServerList {
  /**
   * These defaults are copied into each new instance's own ArrayLists, so clearing an instance's
   * lists leaves them intact.
   */
  public static final ArrayList<String> DEFAULT_QUICK_APP_INTERCEPT_IP_LIST = new ArrayList<String>(Arrays.asList(new String[]{"203.0.113.7", "127.168.123.234"}));
  public static final ArrayList<String> DEFAULT_QUICK_APP_INTERCEPT_DOMAIN_LIST = new ArrayList<String>(Arrays.asList(new String[]{"v2.interceptone.example", "interceptone.example", "node.intercepttwo.example"}));
  public boolean enabled;
  public static volatile DnsServerList instance;
  public ArrayList<String> ipList;
  public ArrayList<String> domainList;
  public static DnsServerList getInstance() {
        if (instance == null){
            // Synchronises on HttpDnsManager.class. Because instance is volatile, other threads
            // see the lists fully filled once it is assigned.
            synchronized (HttpDnsManager.class){
                if(instance == null){
                    DnsServerList serverList = new DnsServerList();
                    serverList.ipList = new ArrayList<String>();
                    serverList.domainList = new ArrayList<String>();
                    serverList.enabled = false;
                    serverList.ipList.addAll(DEFAULT_QUICK_APP_INTERCEPT_IP_LIST);
                    serverList.domainList.addAll(DEFAULT_QUICK_APP_INTERCEPT_DOMAIN_LIST);
                    serverList.enabled = false;
                    instance = serverList;
                }
            }
        }


    return instance;
  }

    /**
     * A null config leaves the current lists and flag unchanged.
     */
    public final void applyConfig(DnsConfig paramDnsConfig) {
        if (paramDnsConfig != null)
        {
            ArrayList<String> paramDnsConfigdomainList = domainList;
            ArrayList<String> paramDnsConfigipList = ipList;
            // Both lists are cleared before the empty-string checks, so an empty field in the
            // config leaves that list empty rather than at its defaults.
            paramDnsConfigipList.clear();
            paramDnsConfigdomainList.clear();
            enabled = paramDnsConfig.quickAppInterceptEnabled;
            String str;
            if (!TextUtils.isEmpty(paramDnsConfig.quickAppIpList))
            {
                // For example, "a,,b,a" splits into a, empty, b, a, and the loop keeps [a, b].
                String[] arrayOfString = paramDnsConfig.quickAppIpList.split(",");
                int i = arrayOfString.length;
                for (int j = 0; j < i; j++)
                {
                    str = arrayOfString[j];
                    if ((!str.isEmpty()) && (!paramDnsConfigipList.contains(str))) {
                        paramDnsConfigipList.add(str);
                    }
                }
            }
            if (!TextUtils.isEmpty(paramDnsConfig.quickAppDomainList))
            {
                String[] arrayOfString = paramDnsConfig.quickAppDomainList.split(",");
                int i = arrayOfString.length;
                for (int j = 0; j < i; j++)
                {
                    str = arrayOfString[j];
                    if ((!str.isEmpty()) && (!paramDnsConfigdomainList.contains(str))) {
                        paramDnsConfigdomainList.add(str);
                    }
                }
            }
        }
    }
}
