package util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import httpdns.DnsRecord;

/**
 * Host and IP checks of the HTTP DNS client.
 */
public final class DomainUtils {
    /** Host names: dot-separated labels of letters, digits and inner hyphens. */
    public static final Pattern pattern = Pattern.compile(
            "^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isValidDomain(String host) {
        return !TextUtils.isEmpty(host) && host.length() <= 253 && pattern.matcher(host).matches();
    }

    public static boolean isIpAddress(String host) {
        return host != null && (IPV4.matcher(host).matches() || host.indexOf(':') >= 0);
    }

    /** Splits a list written as "a,b" or "a;b"; null or empty gives an empty array. */
    public static String[] splitDomains(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        ArrayList<String> list = new ArrayList<>();
        for (String item : text.split("[,;]")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list.toArray(new String[0]);
    }

    /** Reads the "ips" column written by joinIps. */
    public static String[] parseIps(String text) {
        return splitDomains(text);
    }

    public static String joinIps(String[] ips) {
        return ips == null ? "" : TextUtils.join(";", ips);
    }

    /** An IP is invalid when it equals or matches (as a regex) one of the error entries. */
    public static boolean isValidIp(String ip, String[] errorIps) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        if (errorIps != null) {
            for (String error : errorIps) {
                if (ip.equals(error) || ip.matches(error)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A record is valid when it has IPs and none of them is an error IP. */
    public static boolean isValidRecord(DnsRecord record, String[] errorIps) {
        if (record == null || record.isEmpty()) {
            return false;
        }
        for (String ip : record.ips) {
            if (!isValidIp(ip, errorIps)) {
                return false;
            }
        }
        return true;
    }

    /** The IPs that are not in the tried list (null: none tried yet). */
    public static String[] filterRetryIps(String[] ips, String[] tried) {
        return subtractIps(ips, tried);
    }

    public static String[] subtractIps(String[] ips, String[] remove) {
        if (ips == null) {
            return new String[0];
        }
        List<String> removed = remove == null ? new ArrayList<String>() : Arrays.asList(remove);
        ArrayList<String> left = new ArrayList<>();
        for (String ip : ips) {
            if (!removed.contains(ip)) {
                left.add(ip);
            }
        }
        return left.toArray(new String[0]);
    }
}
