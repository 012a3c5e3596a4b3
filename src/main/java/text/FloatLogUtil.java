package text;

/**
 * String building helpers of the logs (smallest form; the httpdns area owns this class).
 */
public final class FloatLogUtil {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    /** For example (7, ", newVersion: ") gives ", newVersion: 7". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
