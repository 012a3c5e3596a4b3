/*
 * Pulls a NestedScrollRefreshLoadMoreLayout down through the nested-scroll calls without a type
 * argument. It checks that the header's trigger and the refresh listener both see a refresh, and
 * that the layout is still refreshing afterwards. The layout is measured, laid out and animated by
 * hand: the test advances the main looper in 16 ms frames and calls computeScroll on each of them.
 * Header records the trigger callbacks that carry a name, so a failed assertion prints the
 * sequence the layout produced.
 */
package com.vivo.springkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshTrigger;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpringKitRefreshTest {

    /**
     * The header is the first child, 200 px high. It implements both trigger interfaces, so the
     * layout can report both the drag stages and the refresh to it.
     */
    static class Header extends View implements NestedScrollTrigger, NestedScrollRefreshTrigger {
        /**
         * Holds "prepare", "release", "complete" and "refresh" in the order the layout calls them.
         * onMove, onReboundAnimationEnd and onReset are not recorded.
         */
        final List<String> events = new ArrayList<>();

        Header(Context context) {
            super(context);
        }

        @Override public void onPrepare() { events.add("prepare"); }
        @Override public void onMove(int offset, boolean beyond, boolean auto, boolean user) { }
        @Override public void onRelease() { events.add("release"); }
        @Override public void onComplete() { events.add("complete"); }
        @Override public void onReboundAnimationEnd() { }
        @Override public void onReset() { }
        @Override public void onRefresh() { events.add("refresh"); }
    }

    @Test
    public void pullingTheHeaderPastItsOffsetRefreshes() {
        Context context = RuntimeEnvironment.getApplication();
        NestedScrollRefreshLoadMoreLayout layout = new NestedScrollRefreshLoadMoreLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Header header = new Header(context);
        View content = new View(context);
        layout.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000));
        layout.onFinishInflate();
        // Refresh is enabled before any pull, so that a release past the offset can start one.
        layout.setRefreshEnabled(true);
        List<String> refreshed = new ArrayList<>();
        layout.setOnRefreshListener(() -> refreshed.add("listener"));
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);

        assertTrue(layout.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL));
        layout.onNestedScrollAccepted(content, content, ViewCompat.SCROLL_AXIS_VERTICAL);
        // Ten steps of 150 px add up to 1500 px of unconsumed pull, far more than the 200 px
        // header.
        for (int i = 0; i < 10; i++) {
            layout.onNestedScroll(content, 0, 0, 0, -150);
        }
        layout.onStopNestedScroll(content);
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }

        // The list of recorded events is the failure message, so a missing "refresh" shows what
        // happened instead.
        assertTrue(header.events.toString(), header.events.contains("refresh"));
        // The listener is called once for the single release, not once per frame.
        assertEquals(1, refreshed.size());
        // Nothing in the test ends the refresh, so the layout is still refreshing after the
        // animation frames.
        assertTrue(layout.isRefreshing());
    }
}
