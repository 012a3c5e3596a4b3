// Stand-in for the analytics (vcode) SDK's counter helpers over a map of counts.
package utils;

import java.util.HashMap;

public final class CountUtil {
    public static void decrement(HashMap counts, String key) {
        counts.put(key, getCount(counts, key) - 1);
    }

    public static int getCount(HashMap counts, String key) {
        Object count = counts.get(key);
        return count instanceof Integer ? (Integer) count : 0;
    }
}
