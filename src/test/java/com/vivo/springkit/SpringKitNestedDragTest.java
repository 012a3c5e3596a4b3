/*
 * Drives NestedDragLayout through its nested-fling entry point, with one child larger than the
 * layout, and reads the child's translation as the visible overscroll. The layout is never
 * attached to a window, so each test calls onFinishInflate, measure and layout itself at
 * 1080x1920. Then each test advances the main looper in 16 ms frames and calls computeScroll on
 * every frame, since no drawing pass would call it.
 */
package com.vivo.springkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.springkit.nestedScroll.NestedDragLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpringKitNestedDragTest {

    @Test
    public void aFlingThatHitsTheTopBouncesTheContentAndSettlesBack() {
        Context context = RuntimeEnvironment.getApplication();
        NestedDragLayout layout = new NestedDragLayout(context, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        View content = new View(context);
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000));
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);

        // the content is at its top and flings on towards it: the child keeps the fling, the
        // layout follows it and turns it into a bounce once it runs into the edge
        assertFalse(layout.onNestedPreFling(content, 0, -4000));
        // The peak is tracked frame by frame because the translation is back at 0 by the end.
        float highest = 0;
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
            highest = Math.max(highest, content.getTranslationY());
        }
        // The content must have moved more than 20 px during the bounce.
        assertTrue("bounced " + highest, highest > 20);
        // After 200 frames, about 3.2 s, the content must sit within 0.5 px of rest.
        assertEquals(0f, content.getTranslationY(), 0.5f);
    }

    @Test
    public void aFlingTowardADisabledEdgeIsNotTaken() {
        Context context = RuntimeEnvironment.getApplication();
        NestedDragLayout layout = new NestedDragLayout(context, null);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        View content = new View(context);
        layout.addView(content, new LinearLayout.LayoutParams(2000, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.onFinishInflate();
        // Only the left edge is turned off. The fling below goes toward it, with x velocity -4000.
        layout.setLeftOverScrollEnable(false);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);

        // the left edge has no overscroll: a fling on towards it leaves the content where it is
        layout.onNestedPreFling(content, -4000, 0);
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
            // The translation is checked on every frame, not only the last one, so a bounce that
            // returned to 0 by the end would still fail.
            assertEquals(0f, content.getTranslationX(), 0.5f);
        }
    }
}
