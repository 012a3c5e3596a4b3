/*
 * Checks three small library pieces on their own: a serialized subscriber, an undispatched
 * coroutine start and a sequence builder scope. Each test drives its piece directly and compares
 * what reaches the consumer.
 */
package app.serial

import android.app.Application
import app.coroutine.start.CoroutineStarter
import app.util.sequence.DefaultSequenceScope
import app.util.sequence.EmptyIterable
import io.reactivex.Flowable
import io.reactivex.subscribers.TestSubscriber
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrphanLibraryCopiesTest {

    @Test
    fun serializedSubscriberPassesTheStreamOn() {
        val downstream = TestSubscriber<Int>()
        // range emits 1 to 3 on the caller's thread, and the wrapper must forward every value and
        // then completion.
        Flowable.range(1, 3).subscribe(SerializedSubscriber(downstream))
        downstream.assertValues(1, 2, 3).assertComplete()
    }

    @Test
    fun undispatchedStartRunsTheBlockInTheCallersThread() {
        var ranIn: Thread? = null
        var result: Result<String>? = null
        // The block runs before the call returns, on this thread, and its result goes straight to
        // the continuation.
        CoroutineStarter.startCoroutineUndispatched<Unit, String>({ ranIn = Thread.currentThread(); "done" }, Unit,
            Continuation(EmptyCoroutineContext) { result = it })
        assertSame(Thread.currentThread(), ranIn)
        assertEquals("done", result!!.getOrThrow())
    }

    @Test
    fun sequenceScopeHandsOnTheBlocksYieldsInOrderThenEnds() {
        val scope = DefaultSequenceScope()
        // The coroutine has the scope as its completion, so the scope's hasNext and next resume it
        // one yield at a time.
        scope.nextStep = suspend {
            scope.yield(1)
            // An empty iterable yields nothing, so the value after 1 comes from the iterator.
            scope.yieldAll(EmptyIterable.INSTANCE)
            scope.yieldAll(listOf(2, 3).iterator())
            scope.yield(4)
        }.createCoroutineUnintercepted(scope)
        val values = mutableListOf<Any?>()
        while (scope.hasNext()) values.add(scope.next())
        assertEquals(listOf(1, 2, 3, 4), values)
        // Once the block has ended, the scope reports no further values.
        assertFalse(scope.hasNext())
    }
}
