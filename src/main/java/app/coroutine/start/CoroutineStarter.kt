@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.Result
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

object CoroutineStarter  {

    @JvmStatic
    fun <R, T> startCoroutineUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>) {
        // The probed continuation is the one that gets resumed, so debug probes track this
        // coroutine.
        val actualCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // The completion's thread context is installed for the block and restored in finally,
            // even when the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // A synchronous throw goes to the completion as a failure instead of reaching the
            // caller.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // A suspended block resumes the completion by itself later
        if (result !== COROUTINE_SUSPENDED) {
            actualCompletion.resumeWith(Result.success(result as T))
        }
    }
}
