package text;

/**
 * String-building outline: appends two pieces and returns the text.
 */
public final class Lerp {
    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
