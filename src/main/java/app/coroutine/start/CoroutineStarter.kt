package app.coroutine.start

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi

object CoroutineStarter  {

    /**
     * Runs block in the caller's thread until its first suspension, with the completion's thread
     * context installed; a synchronous throw goes to the completion as a failure, and a block that
     * returns without suspending resumes the completion with its result.
     */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun <R, T> startCoroutineUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>) {
        CoroutineStart.UNDISPATCHED(block, receiver, completion)
    }
}
