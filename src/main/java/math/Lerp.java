package math;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collection outline: adds every given item to the list.
 */
public final class Lerp {
    public static void addAll(ArrayList list, String... items) {
        Collections.addAll(list, items);
    }
}
