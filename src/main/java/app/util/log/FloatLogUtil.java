package app.util.log;

public final class FloatLogUtil {
    private FloatLogUtil() {
    }

    /**
     * Key of a numbered value, for example (3, "data") gives "data3".
     */
    public static String buildKey(int index, String prefix) {
        return prefix + index;
    }
}
