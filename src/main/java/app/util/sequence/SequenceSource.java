/*
 * Minimal source of values that can hand out an iterator over them.
 */
package app.util.sequence;

import java.util.Iterator;

public interface SequenceSource<T extends Object> {

    Iterator<T> iterator();
}
