package com.vivo.vcodecommon;

/**
 * Stand-in for the analytics (vcode) SDK: joins the given parts into one string.
 */
public final class StringUtil {
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
