package text;

/**
 * String-concatenation outlines.
 */
public final class FloatLogUtil {
    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    /** For example (7, ", newVersion: ") gives ", newVersion: 7". */
    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }
}
