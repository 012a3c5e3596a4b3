/*
 * Builds a Handler on a Looper, using the asynchronous factory when asked for, and wraps the main
 * looper's Handler as a coroutine dispatcher kept in Main.
 */
package app.dispatch.main

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

class MainDispatchers {
    companion object {
        @VisibleForTesting
        @JvmStatic
        fun asHandler(looper: Looper, async: Boolean): Handler {
            if(async) {
                // Handler.createAsync is looked up and called reflectively
                val method = try {
                    Handler::class.java.getDeclaredMethod(
                        "createAsync",
                        Looper::class.java
                    )
                } catch (e: NoSuchMethodException) {
                    // When createAsync is absent, an ordinary Handler on the same looper is
                    // returned instead.
                    return Handler(looper)
                }
                // createAsync is static, so it is invoked with a null receiver.
                return method.invoke(null , looper) as Handler
            }
            return Handler(looper)
        }

        @JvmField
        internal val Main: HandlerDispatcher? = try {
            asHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        } catch (e: Throwable) {
             null
        }
    }
}
