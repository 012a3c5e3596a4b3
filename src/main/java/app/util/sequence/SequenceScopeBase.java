package app.util.sequence;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The iterator of a sequence's block: yield and yieldAll hand their values to hasNext/next and
 * suspend the block; hasNext resumes the block until it hands a value on or ends.
 */
public class SequenceScopeBase<T> extends SequenceScope<T> implements Iterator<T>, Continuation<Unit> {
    private static final int WAITING = 0;
    private static final int ONE_READY = 1;
    private static final int MANY = 2;
    private static final int MANY_READY = 3;
    private static final int ENDED = 4;

    /**
     * The block's continuation: the step that runs when hasNext needs a value.
     */
    public Continuation<? super Unit> nextStep;

    private int state = WAITING;
    private T value;
    private Iterator<? extends T> values;

    @Override
    public boolean hasNext() {
        while (true) {
            switch (state) {
                case ONE_READY:
                case MANY_READY:
                    return true;
                case ENDED:
                    return false;
                case MANY:
                    if (values.hasNext()) {
                        state = MANY_READY;
                        return true;
                    }
                    values = null;
                    break;
                default:
                    break;
            }
            state = WAITING;
            Continuation<? super Unit> step = nextStep;
            nextStep = null;
            step.resumeWith(Unit.INSTANCE);
        }
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (state == MANY_READY) {
            state = MANY;
            return values.next();
        }
        state = WAITING;
        T result = value;
        value = null;
        return result;
    }

    @Override
    public Object yield(T value, Continuation<? super Unit> continuation) {
        this.value = value;
        state = ONE_READY;
        nextStep = continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation) {
        if (!iterator.hasNext()) {
            return Unit.INSTANCE;
        }
        values = iterator;
        state = MANY;
        nextStep = continuation;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    /**
     * The block has ended: rethrows its failure, else the sequence has no more values.
     */
    @Override
    public void resumeWith(Object result) {
        ResultKt.throwOnFailure(result);
        state = ENDED;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
