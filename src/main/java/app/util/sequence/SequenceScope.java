/*
 * Base for a coroutine sequence builder, where subclasses implement yielding one value and
 * yielding all of an iterator's values as suspending calls. The SequenceSource overload gets the
 * source's iterator and delegates to the iterator form.
 */
package app.util.sequence;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

public abstract class SequenceScope<T extends Object> {
    public abstract Object yield(T value, Continuation<? super Unit> continuation);

    public abstract Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation);

    public final Object yieldAll(SequenceSource<? extends T> sequence, Continuation<? super Unit> continuation) {
        Object yieldAll = yieldAll(sequence.iterator(), continuation);
        // Passes on the suspension marker so the caller suspends too; otherwise the call finished
        // synchronously and returns Unit.
        return yieldAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? yieldAll : Unit.INSTANCE;
    }
}
