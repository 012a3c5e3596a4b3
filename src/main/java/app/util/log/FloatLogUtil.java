package app.util.log;

public final class FloatLogUtil {

    /**
     * Key of a numbered value: buildKey(1, "data") gives "data1".
     */
    public static String buildKey(int index, String prefix) {
        return prefix + index;
    }
}
