/*
 * Robolectric tests that drive a placed widget through HostedWidget and check three things: what
 * its clicks start, what touch command the launcher receives and which bitmap its status animation
 * leaves on screen. Each test starts from HostedWidget.reset() and a fresh HostedWidget, and feeds
 * child data as JSON through HostedWidget.children. It then either clicks a view of the current
 * pager page directly or asks the launcher object to click by widget id and view id. Started
 * activities are read back one at a time from the application shadow with getNextStartedActivity.
 */
package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.familycare.widget.bean.PendingAnimationBean;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.view.WidgetViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/** Clicks, the launcher's slide intercept and the built-in status animation of the placed widget. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WidgetLauncherTest {
    /**
     * Built anew for each test; its app, launcher, id and view lookups are shared by the tests
     * below.
     */
    private HostedWidget widget;

    @Before
    public void setUp() throws Exception {
        // The static reset runs before the new HostedWidget is built, so nothing that reset clears
        // carries over from an earlier test in this JVM.
        HostedWidget.reset();
        widget = new HostedWidget();
    }

    @Test
    public void clickOnAChildOpensTheCompanionApp() throws Exception {
        // The companion package and its MainActivity are registered with a filter for the start
        // action, so the resolution check at the end of the test has exactly one activity to find.
        ShadowPackageManager packages = shadowOf(widget.app.getPackageManager());
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.vivo.familycare";
        packages.installPackage(companion);
        ComponentName main = new ComponentName("com.vivo.familycare", "com.vivo.familycare.MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter start = new IntentFilter("com.vivo.familycare.action.start");
        start.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(main, start);
        // The test expects TWO_CHILDREN to put the child with account a1 on the current page, as
        // the extra checked below shows.
        HostedWidget.children(HostedWidget.TWO_CHILDREN);

        // performClick returns true only when a click listener is attached, so this also checks
        // that the image view has one.
        assertTrue(currentPage().findViewById(R.id.frame_image_view).performClick());

        Intent started = shadowOf(widget.app).getNextStartedActivity();
        assertEquals("com.vivo.familycare.action.start", started.getAction());
        assertTrue(started.getBooleanExtra("start_fc_from_widget", false));
        assertEquals("a1", started.getStringExtra("current_child_account_from_widget"));
        // The started intent must resolve to the single activity registered above.
        assertEquals(1, widget.app.getPackageManager().queryIntentActivities(started, 0).size());
    }

    /**
     * The pager holds padded copies at both ends for looping; a click made by view id through the
     * launcher must still carry the shown child's account a1.
     */
    @Test
    public void launcherClickOpensTheCompanionAppForTheShownChildNotAPaddedCopy() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.vivo.familycare";
        shadowOf(widget.app.getPackageManager()).installPackage(companion);
        HostedWidget.children(HostedWidget.TWO_CHILDREN);

        // The click goes through the launcher object by widget id and view id, not through a view
        // reference, and must report that it was handled.
        assertTrue(widget.launcher.click(widget.id, R.id.frame_image_view));

        assertEquals("a1", shadowOf(widget.app).getNextStartedActivity().getStringExtra("current_child_account_from_widget"));
    }

    @Test
    public void clickWithoutTheCompanionAppOpensTheStore() {
        // No companion package is installed here, so the click falls back to a market details
        // intent restricted to the store package asserted below.
        HostedWidget.children(HostedWidget.TWO_CHILDREN);

        currentPage().findViewById(R.id.frame_image_view).performClick();

        Intent started = shadowOf(widget.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.vivo.familycare"), started.getData());
        assertEquals("com.evmerel.appstore", started.getPackage());
    }

    @Test
    public void rootClickForAChildAccountOpensTheLocalTimeManager() {
        // The role is set on the data manager before settling, so the root layout's click is
        // handled for a child account.
        AppWidgetDataManager.INSTANCE.setRoleToView("child");
        HostedWidget.settle();

        assertTrue(widget.launcher.click(widget.id, R.id.root_layout));

        assertEquals("com.vivo.familycare.local.time_manager", shadowOf(widget.app).getNextStartedActivity().getAction());
    }

    @Test
    public void touchOnTheBindTipAsksTheLauncherToLeaveHorizontalSlides() {
        // An empty array leaves no children, which is the case that shows the bind tip.
        HostedWidget.children("[]");
        View bindTip = WidgetPlacementTest.bindTip(widget.view(R.id.root_layout));
        assertNotNull(bindTip);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) must be enough to produce exactly one command; no move
        // or up event is sent.
        bindTip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertEquals(1, widget.launcher.received.size());
        String command = widget.launcher.received.get(0);
        // Only prefixes and substrings are checked, so the field order and any other fields in the
        // command may change without failing the test.
        assertTrue(command, command.startsWith("host command 200 {"));
        assertTrue(command, command.contains("widgetId=" + widget.id));
        assertTrue(command, command.contains("horizontal_intercepted=true"));
        assertTrue(command, command.contains(
                "provider=com.vivo.familycare.widget/com.vivo.familycare.widget.atomwidget.FamilyCareWidget22"));
    }

    @Test
    public void phoneBoyInUseStatusPlaysTheBuiltInFrames() {
        // useStatus 1 on a phone for gender m is expected to end on frame 60 of phone_boy_status_1
        // once settled.
        HostedWidget.children("[{\"account\":\"c3\",\"nickName\":\"Carl\",\"gender\":\"m\",\"useStatus\":1,"
                + "\"isLogin\":true,\"lastStatus\":2,\"deviceType\":\"phone\"}]");
        HostedWidget.settle();

        ViewGroup page = currentPage();
        ImageView frames = page.findViewById(R.id.frame_image_view);
        Bitmap shown = ((BitmapDrawable) frames.getDrawable()).getBitmap();
        Bitmap lastFrame = BitmapFactory.decodeResource(widget.app.getResources(), R.drawable.phone_boy_status_1_60);
        // Bitmap.sameAs compares dimensions, config and pixel data, so the decoded resource must
        // match the shown drawable exactly.
        assertTrue("the last built-in frame stays shown", shown.sameAs(lastFrame));
        // Full alpha, a visible frame view and a gone transition view together describe the state
        // after the animation has ended.
        assertEquals(1f, frames.getAlpha(), 0f);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.transition_image_view).getVisibility());
    }

    @Test
    public void pendingAnimationIsReplayedOnTheShownChild() {
        // With status 99 the image must not already show the last status-1 frame, so a match after
        // the replay can only come from the pending animation.
        HostedWidget.children("[{\"account\":\"d4\",\"nickName\":\"Dan\",\"gender\":\"m\",\"useStatus\":99,"
                + "\"isLogin\":true,\"lastStatus\":99,\"deviceType\":\"phone\"}]");
        ImageView frames = currentPage().findViewById(R.id.frame_image_view);
        Bitmap lastFrame = BitmapFactory.decodeResource(widget.app.getResources(), R.drawable.phone_boy_status_1_60);
        assertFalse(frames.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) frames.getDrawable()).getBitmap().sameAs(lastFrame));

        // The pending animation carries status 1 and device phone, the same frames checked at the
        // end of the test.
        AppWidgetDataManager.INSTANCE.doPendingAnimation(new PendingAnimationBean(1, "phone"));
        HostedWidget.settle();
        HostedWidget.settle();

        assertTrue(((BitmapDrawable) frames.getDrawable()).getBitmap().sameAs(lastFrame));
    }

    /**
     * Picks the pager child whose index equals the current item; the tests treat that child as the
     * shown page.
     */
    private ViewGroup currentPage() {
        WidgetViewPager pager = widget.view(R.id.viewPage_id);
        return (ViewGroup) pager.getChildAt(pager.getCurrentItem());
    }
}
