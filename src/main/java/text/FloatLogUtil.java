package text;

import android.text.TextUtils;

/**
 * String joins used in log and name building.
 */
public final class FloatLogUtil {
    public static StringBuilder concatBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** The number goes after the text: concat(3, "style: ") gives "style: 3". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }

    /** tagFor("vhs_httpDns", "") gives "vhs_httpDns", tagFor("vhs_httpDns", "x") "vhs_httpDns_x". */
    public static String tagFor(String base, String suffix) {
        return TextUtils.isEmpty(suffix) ? base : base + "_" + suffix;
    }
}
