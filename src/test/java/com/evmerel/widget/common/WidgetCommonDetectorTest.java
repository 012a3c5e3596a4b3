/*
 * Runs DetectManager against a plain View registered as the widget, then checks which timings
 * reach ExceptionPolicyManager. Setup pauses Robolectric's choreographer, registers the view with
 * a built DetectParam and sends a state change; teardown removes the view again. Both managers are
 * reached through getInstance, and their state can outlive one test. Each test therefore counts
 * events relative to the size read at its start, and reads them only after the worker thread's
 * looper is idled.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.evmerel.widget.common.util.detector.DetectManager;
import com.evmerel.widget.common.util.detector.DetectParam;
import com.evmerel.widget.common.util.detector.DetectParamBuilder;
import com.evmerel.widget.common.util.thread.LightWorkerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import epm.ExceptionPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetCommonDetectorTest {
    private Application app;
    private View widget;

    @Before
    public void initDetectorAsTheWidgetRootDoes() {
        app = RuntimeEnvironment.getApplication();
        // frames come only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, frames arrive only as a test advances the main looper's
        // clock, about one per 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        widget = new View(app);
        // The base package set here is what both tests expect back as pkgname; the version and
        // type values are passed through without being checked.
        DetectParam param = new DetectParamBuilder()
                .setBasePackage("com.vivo.familycare.widget")
                .setBaseDetectorId(-1)
                .setVersionCode(1110040)
                .setVersionName("1.1.4.0")
                .setFFPMType(10104)
                .setFFPMAnimType("10104_37")
                .setFFPMViewDrawType("10104_38")
                .setFFPMMemoryType("10104_39")
                .build();
        DetectManager.getInstance().initDetector(app, param, widget);
        Bundle visible = new Bundle();
        visible.putInt("motion", 4);
        DetectManager.getInstance().notifyWidgetStateChange(10, visible);
    }

    @After
    public void removeDetector() {
        // Without this, the singleton would still hold this test's view when the next test's setup
        // registers a new one.
        DetectManager.getInstance().removeDetector(app, widget);
    }

    private List<ExceptionPolicyManager.Event> reportedEvents() {
        // Drains tasks queued on the LightWorkerThread looper, so work posted there has run before
        // the event list is read; reading first could miss the newest event.
        shadowOf(LightWorkerThread.getInstance().getHandler().getLooper()).idle();
        return ExceptionPolicyManager.getInstance().getEvents();
    }

    @Test
    public void droppedFramesAreReportedToEpm() throws Exception {
        int before = ExceptionPolicyManager.getInstance().getEvents().size();

        DetectManager.getInstance().frameDetectBegin("trace_mUpAnimator", true);
        // a 300 ms animation that gets only a few frames drawn
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        // The wall-clock sleep is what stretches the span to about 300 ms, while only the three
        // frames above were delivered inside it.
        Thread.sleep(300);
        DetectManager.getInstance().frameDetectEnd("trace_mUpAnimator");

        List<ExceptionPolicyManager.Event> events = reportedEvents();
        assertEquals(before + 1, events.size());
        ExceptionPolicyManager.Event event = events.get(events.size() - 1);
        ContentValues values = event.values;
        assertEquals(2001, event.eventType);
        assertEquals("com.vivo.familycare.widget", values.getAsString("pkgname"));
        assertEquals(201505, (int) values.getAsInteger("jank_type"));
        int ratio = values.getAsInteger("drop_time");
        // Only a range is asserted, because the ratio depends on how many frames landed in the
        // span and on the exact sleep time, and both vary from run to run.
        assertTrue("ratio " + ratio, ratio > 0 && ratio < 80);
        // 1000 × 1000 / 120 ≈ 8333.33, compared within 0.01.
        assertEquals(1000 * 1000.0f / 120, values.getAsFloat("vsync_time"), 0.01f);
    }

    @Test
    public void onlyASlowViewDrawIsReportedToEpm() {
        int before = ExceptionPolicyManager.getInstance().getEvents().size();

        // drawn 40 ms after the update: within the 150 ms limit of an update
        DetectManager.getInstance().viewDrawDetect("update_root", widget, true, null);
        // advanceBy moves the SystemClock that Robolectric controls, so exactly 40 ms passes
        // between arming the check and the onDraw dispatch.
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        widget.getViewTreeObserver().dispatchOnDraw();
        assertEquals(before, reportedEvents().size());

        // the next update is drawn 300 ms later
        DetectManager.getInstance().viewDrawDetect("update_root", widget, true, null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        widget.getViewTreeObserver().dispatchOnDraw();

        List<ExceptionPolicyManager.Event> events = reportedEvents();
        assertEquals(before + 1, events.size());
        ContentValues values = events.get(events.size() - 1).values;
        assertEquals("com.vivo.familycare.widget", values.getAsString("pkgname"));
        // The expected ratio is limit × 100 / elapsed: 150 × 100 / 300 = 50, so a draw twice as
        // slow as allowed reports 50.
        assertEquals(150 * 100 / 300, (int) values.getAsInteger("drop_time"));
    }
}
