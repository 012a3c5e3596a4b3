/*
 * Singleton SequenceSource with no elements: each iterator call returns the JDK's empty iterator,
 * so any loop over it ends at once.
 */
package app.util.sequence;

import java.util.Collections;
import java.util.Iterator;

public final class EmptyIterable implements SequenceSource {

    public static final EmptyIterable INSTANCE = new EmptyIterable();

    private EmptyIterable() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }
}
