/*
 * Times a named piece of work with runTimeDetectorBegin and runTimeDetectorEnd. It checks that
 * only a run longer than its limit is sent to ExceptionPolicyManager, carrying the ratio of the
 * limit to the elapsed time.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.evmerel.widget.common.util.detector.DetectManager;
import com.evmerel.widget.common.util.thread.LightWorkerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import epm.ExceptionPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetCommonRunTimeDetectorTest {

    private static List<ExceptionPolicyManager.Event> reportedEvents() {
        // Idling the worker looper first lets any report queued there land before the list is
        // read.
        shadowOf(LightWorkerThread.getInstance().getHandler().getLooper()).idle();
        return ExceptionPolicyManager.getInstance().getEvents();
    }

    @Test
    public void onlyAWorkThatRunsPastItsLimitIsReported() throws Exception {
        // Counting through reportedEvents also flushes anything queued by earlier tests, so that
        // work is not counted as this test's event.
        int before = reportedEvents().size();

        // a quick run stays within the 120 ms limit
        DetectManager.getInstance().runTimeDetectorBegin("bind_data", null);
        DetectManager.getInstance().runTimeDetectorEnd("bind_data");
        assertEquals(before, reportedEvents().size());

        DetectManager.getInstance().runTimeDetectorBegin("bind_data", null);
        Thread.sleep(200);
        DetectManager.getInstance().runTimeDetectorEnd("bind_data");

        List<ExceptionPolicyManager.Event> events = reportedEvents();
        assertEquals(before + 1, events.size());
        ContentValues values = events.get(events.size() - 1).values;
        assertEquals(2001, events.get(events.size() - 1).eventType);
        // The ratio is limit × 100 / elapsed: 120 × 100 / 200 = 60.
        assertEquals(60, (int) values.getAsInteger("drop_time"));
        assertEquals(1000 * 1000.0f / 120, values.getAsFloat("vsync_time"), 0.01f);
    }
}
