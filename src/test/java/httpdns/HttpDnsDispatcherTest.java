/*
 * Checks that Dispatcher runs at most 16 jobs at once. Twenty jobs all wait on one gate latch and
 * leave 4 in pendingTasks. Once the gate opens, every job finishes and both collections drain.
 */
package httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.upload.Dispatcher;
import app.upload.NamedRunnable;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsDispatcherTest {

    @Test
    public void jobsBeyondSixteenRunOnceSlotsAreFreed() throws Exception {
        Dispatcher dispatcher = new Dispatcher();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            dispatcher.enqueue(new NamedRunnable("job-%d", i) {
                @Override
                public void doWork() {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    done.countDown();
                }
            });
        }
        // 20 enqueued minus 16 running gives 4. The gate keeps every started job busy, so no slot
        // frees before this check.
        assertEquals(4, dispatcher.pendingTasks.size());

        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // done opens inside doWork, possibly before a job has left runningTasks, so this polls up
        // to 50 times 20 ms, about one second.
        for (int i = 0; i < 50 && !dispatcher.runningTasks.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(dispatcher.runningTasks.isEmpty());
        assertTrue(dispatcher.pendingTasks.isEmpty());
    }
}
