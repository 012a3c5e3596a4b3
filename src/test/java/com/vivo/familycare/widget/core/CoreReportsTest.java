/*
 * Checks that analytics events and fault reports leave the app with the expected ids and fields.
 * Each test first reads how many events or records already exist, because the recorders keep what
 * earlier tests added, and then asserts only on entries from that index on. The first test sends a
 * broadcast and runs the main looper so the receiver reacts before the assertions. The second
 * checks what reaches the tracker before and after DataCollectCenter.selfInit. The third polls for
 * a fault record that is written on another thread.
 */
package com.vivo.familycare.widget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.vivo.common.dataReport.DataCollectCenter;
import com.vivo.common.util.FFPMUtil;
import com.vivo.familycare.widget.CommonOperation;
import com.vivo.familycare.widget.dataReport.version.DataCollector;
import com.vivo.familycare.widget.report.WidgetReportKt;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import app.alvalio.record.FfpmRecorder;

/**
 * Analytics events and FFPM fault reports reaching the device-side stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreReportsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Code that reads the shared application context from CommonOperation gets the Robolectric
        // application rather than nothing.
        CommonOperation.INSTANCE.setApplicationContext(app);
    }

    @Test
    public void dataUsageWarningIsReportedAsA677_10007() {
        // Initialisation runs before the broadcast is sent, so that the data-usage report has
        // somewhere to be recorded.
        DataCollectCenter.INSTANCE.selfInit(app);
        int before = Tracker.getSingleEvents().size();

        app.sendBroadcast(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS")
                .putExtra("cur_usage", 1536L).putExtra("threshold", 1024L).putExtra("type", 2));
        // Robolectric delivers broadcasts on the paused main looper, so idle() runs the receiver
        // before the event count is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<SingleEvent> events = Tracker.getSingleEvents();
        assertEquals(before + 1, events.size());
        SingleEvent event = events.get(before);
        assertEquals("A677|10007", event.getEventId());
        // The long and int extras arrive as strings in the params map, for example the long 1536L
        // arrives as "1536".
        assertEquals(Map.of("cur_usage", "1536", "threshold", "1024", "type", "2"), event.getParams());
    }

    @Test
    public void eventsAreHeldWhileTheTrackerIsOffAndSentOnceItIsInitialised() {
        // The tracker is switched off before anything is reported, so the first report below
        // reaches a disabled tracker.
        TrackerConfig.setTrackerEnable(false);
        int before = Tracker.getSingleEvents().size();

        WidgetReportKt.reportHorizontalSliding(DataCollector.INSTANCE, "2");
        // A report made while the tracker is disabled adds no event.
        assertEquals(before, Tracker.getSingleEvents().size());

        DataCollectCenter.INSTANCE.selfInit(app);
        WidgetReportKt.reportWidgetClicked(DataCollector.INSTANCE, "3", "1");
        List<SingleEvent> events = Tracker.getSingleEvents();
        // Exactly one new event appears after initialisation, and it is the click. The sliding
        // event reported earlier does not show up.
        assertEquals(before + 1, events.size());
        assertEquals("A677|10001", events.get(before).getEventId());
        // The two string arguments of reportWidgetClicked map in order to "status" and "source".
        assertEquals(Map.of("status", "3", "source", "1"), events.get(before).getParams());
    }

    @Test
    public void pushBindFailureReachesTheFaultRecorder() throws Exception {
        int before = FfpmRecorder.getInstance().getRecords().size();

        FFPMUtil.INSTANCE.reportFFPMWithErrorInfo(FFPMUtil.INSTANCE.getPUSH_ACCESS_FAIL(), app, "1003",
                "push bind fail");

        // The record is written asynchronously. The loop polls every 20 ms and stops at the first
        // new record or after 10 s, so on a timeout the size assertion below fails with the
        // counts.
        long end = System.currentTimeMillis() + 10000;
        while (FfpmRecorder.getInstance().getRecords().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<FfpmRecorder.Record> records = FfpmRecorder.getInstance().getRecords();
        assertEquals(before + 1, records.size());
        FfpmRecorder.Record record = records.get(before);
        // PUSH_ACCESS_FAIL gives the record code 10104 and the subtype asserted below.
        assertEquals(10104, record.code);
        ContentValues values = record.values;
        assertEquals("10104_15", values.getAsString("subtype"));
        // The error code and message passed to reportFFPMWithErrorInfo come back as data1 and
        // data2.
        assertEquals("1003", values.getAsString("data1"));
        assertEquals("push bind fail", values.getAsString("data2"));
        assertEquals(Integer.valueOf(2), values.getAsInteger("level"));
        assertEquals(Integer.valueOf(1), values.getAsInteger("trouble"));
        // Only the presence of a version is checked, not its value.
        assertTrue(values.getAsString("version").length() > 0);
    }
}
