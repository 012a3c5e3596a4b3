/*
 * Robolectric tests of the widget views reaching the app through ServiceUtils and the bound
 * WidgetDataService. They cover the refresh on attach, analytics from swipes, clicks and exposure,
 * the shown page following a widget id change, unbinding when the last widget leaves, and calls
 * forwarded into the app. Each test starts from HostedWidget.reset and a fresh hosted widget, and
 * any further widgets go on the same launcher. swipe drives the pager as a finger would, and
 * logged matches log messages by prefix.
 */
package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.vivo.common.dataReport.DataCollectCenter;
import com.vivo.common.util.NetworkUtils;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.util.ServiceUtils;
import com.vivo.familycare.widget.view.WidgetViewPager;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The views reach the app through ServiceUtils and the bound WidgetDataService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDataServiceTest {
    private HostedWidget widget;

    @Before
    public void setUp() throws Exception {
        HostedWidget.reset();
        widget = new HostedWidget();
    }

    @Test
    public void attachingTheWidgetRefreshesTheChildListThroughTheService() {
        // Both messages come from the attach in setUp.
        assertTrue(logged("FCW.WidgetDataService", "widgetOnActive"));
        assertTrue(logged("FCW.AppWidgetDataManager", "get all child info for view pager"));
        // Signed out, the refresh ends in the bind tip.
        assertNotNull(WidgetPlacementTest.bindTip(widget.view(R.id.root_layout)));
    }

    @Test
    public void pageSwipeAndClickReachTheAnalytics() {
        DataCollectCenter.INSTANCE.selfInit(widget.app);
        int before = Tracker.getSingleEvents().size();
        // Two children give the pager a page to swipe to. Emptying the list afterwards brings back
        // the bind tip, which is then clicked.
        HostedWidget.children(HostedWidget.TWO_CHILDREN);

        swipe(widget.view(R.id.viewPage_id));
        HostedWidget.children("[]");
        WidgetPlacementTest.bindTip(widget.view(R.id.root_layout)).performClick();
        HostedWidget.settle();

        // Only events after the earlier count are checked: the swipe's event first, then the
        // click's.
        List<SingleEvent> events = Tracker.getSingleEvents().subList(before, Tracker.getSingleEvents().size());
        assertEquals(2, events.size());
        assertEquals("A677|10006", events.get(0).getEventId());
        assertEquals(Map.of("sliding", "1", "source", "1"), events.get(0).getParams());
        assertEquals("A677|10001", events.get(1).getEventId());
        assertEquals(Map.of("status", "1", "source", "1"), events.get(1).getParams());
    }

    @Test
    public void aWidgetRunInTheHealthAppReportsItsSwipesFromThere() {
        Bundle options = new Bundle();
        options.putString("runInPackageName", "com.vivo.health");
        // A second widget on the same launcher, whose options name another host package. Its swipe
        // reports source 2, where the default widget reports 1.
        HostedWidget health = new HostedWidget(widget.launcher, options);
        DataCollectCenter.INSTANCE.selfInit(widget.app);
        HostedWidget.children(HostedWidget.TWO_CHILDREN);
        int before = Tracker.getSingleEvents().size();

        swipe(health.view(R.id.viewPage_id));

        List<SingleEvent> events = Tracker.getSingleEvents().subList(before, Tracker.getSingleEvents().size());
        assertEquals(1, events.size());
        assertEquals(Map.of("sliding", "1", "source", "2"), events.get(0).getParams());
    }

    @Test
    public void theShownPageMovesToTheNewWidgetId() {
        HostedWidget moved = new HostedWidget(widget.launcher);
        HostedWidget.children(HostedWidget.TWO_CHILDREN);
        swipe(widget.view(R.id.viewPage_id));
        // After one swipe, status 2 is stored under the old id.
        assertEquals(2, AppWidgetDataManager.INSTANCE.getWidgetStatus(widget.id));

        // The extra maps the old id to the new one, sent with change type 3.
        HashMap<Integer, Integer> ids = new HashMap<>();
        ids.put(widget.id, moved.id);
        widget.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(widget.app, FamilyCareWidget22.class))
                .putExtra("widget_change_type", 3).putExtra("widget_id", ids));
        HostedWidget.settle();

        assertEquals(2, moved.<WidgetViewPager>view(R.id.viewPage_id).getCurrentItem());
        // The moved widget shows page 2 and the old id's status is 0. The new id's status is
        // removed so it does not carry into other tests.
        assertEquals(0, AppWidgetDataManager.INSTANCE.getWidgetStatus(widget.id));
        AppWidgetDataManager.INSTANCE.removeWidgetStatus(moved.id);
    }

    @Test
    public void activeWidgetShowingTheBindTipReportsItsExposure() {
        DataCollectCenter.INSTANCE.selfInit(widget.app);
        int before = Tracker.getSingleEvents().size();

        // Signed out, the widget shows the bind tip. Launcher state 10 then produces exactly one
        // exposure event with status 1 and source 1.
        widget.launcher.widgetState(widget.id, 10);
        HostedWidget.settle();

        List<SingleEvent> events = Tracker.getSingleEvents().subList(before, Tracker.getSingleEvents().size());
        assertEquals(1, events.size());
        assertEquals("A677|10002", events.get(0).getEventId());
        assertEquals("1", events.get(0).getParams().get("status"));
        assertEquals("1", events.get(0).getParams().get("source"));
    }

    @Test
    public void theServiceIsUnboundOnlyWhenTheLastWidgetLeaves() {
        // Two widgets are counted, so removing one keeps the service bound for the other.
        HostedWidget second = new HostedWidget(widget.launcher);
        // Two widgets are counted, so removing the second keeps the binder alive and removing the
        // first kills it.
        widget.launcher.remove(second.id, FamilyCareWidget22.class, false);
        HostedWidget.settle();
        assertFalse(ServiceUtils.INSTANCE.isBinderDead());

        widget.launcher.remove(widget.id, FamilyCareWidget22.class, false);
        HostedWidget.settle();
        assertTrue(ServiceUtils.INSTANCE.isBinderDead());
    }

    @Test
    public void networkNotConnectedIsFalseWhileTheServiceSeesTheNetwork() {
        // Checking the network in the test process first means the result below reflects the
        // service, not a missing network.
        assertTrue(NetworkUtils.isNetworkConnected(widget.app));

        assertFalse(ServiceUtils.INSTANCE.networkNotConnected());
    }

    @Test
    public void resourceCheckRunsInTheAppThroughTheService() {
        ServiceUtils.INSTANCE.checkAnimResource();
        HostedWidget.settle();

        // The log line shows that the check ran in the app after the call went through the
        // service.
        assertTrue(logged("FCW.AnimResourceUtils", "checkAnimResource, currentTime"));
    }

    /**
     * Drags the pager one page to the left, as a finger would, and lets it settle: the pager ends its scroll while
     * drawn, so the host's frames are drawn as the clock goes.
     */
    private static void swipe(WidgetViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten drags of -12 pixels move the pager 120 pixels to the left before the drag ends.
            pager.fakeDragBy(-12);
        }
        pager.endFakeDrag();
        // The view three parents above the pager is drawn into a bitmap of its own size. Twenty 40
        // ms steps advance the clock by 800 ms with a frame drawn at each step, so the scroll can
        // finish.
        View host = (View) pager.getParent().getParent().getParent();
        Canvas screen = new Canvas(Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            host.draw(screen);
        }
        HostedWidget.settle();
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
