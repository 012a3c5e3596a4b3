/*
 * Checks that a message to the request timer's handler removes the task stored under that
 * message's code and runs work on the shared thread pool. The test sends the message itself and
 * idles the handler's looper, so handling happens at once.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import threads.ThreadPools;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrphanTimerTest {

    @Test
    public void aDueTaskIsTakenOffTheTimerAndRun() throws Exception {
        RequestTimer timer = RequestTimer.Holder.INSTANCE;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.executor;
        // Counted first, so the check below sees only the task this test triggers.
        long before = pool.getCompletedTaskCount();
        timer.tasks.put(5, new TypePair<String, String>());
        timer.handler.sendEmptyMessage(5);
        shadowOf(timer.handler.getLooper()).idle();
        assertFalse(timer.tasks.containsKey(5));
        // The pool runs the work on its own thread, and this waits up to 50 × 20 ms = 1 s for
        // exactly one more completed task.
        for (int i = 0; i < 50 && pool.getCompletedTaskCount() == before; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, pool.getCompletedTaskCount());
    }
}
