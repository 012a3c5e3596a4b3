/*
 * Drags NestedScrollLayout3 past its top through the nested-scroll calls a child would make, then
 * releases it and checks the spring back. The calls follow the nested-scroll order:
 * onStartNestedScroll must accept the vertical touch scroll, then come onNestedScrollAccepted, the
 * onNestedScroll steps and onStopNestedScroll. The layout is measured and laid out by hand and
 * never drawn, so the test advances the main looper and calls computeScroll on each frame itself.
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

import com.vivo.springkit.nestedScroll.NestedScrollLayout3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpringKitNestedScrollTest {

    @Test
    public void pullPastTheTopStretchesTheContentAndSpringsBack() {
        Context context = RuntimeEnvironment.getApplication();
        NestedScrollLayout3 layout = new NestedScrollLayout3(context, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        View content = new View(context);
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2000));
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);

        assertTrue(layout.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
        layout.onNestedScrollAccepted(content, content, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // the child is at its top and leaves 300 px of a pull unconsumed: the first step follows
        // the finger, the next one is damped by the stretch already there
        layout.onNestedScroll(content, 0, 0, 0, -300, ViewCompat.TYPE_TOUCH);
        // With no stretch yet, the first 300 px move the content by the full 300 px.
        assertEquals(300f, content.getTranslationY(), 0.5f);
        layout.onNestedScroll(content, 0, 0, 0, -300, ViewCompat.TYPE_TOUCH);
        float stretched = content.getTranslationY();
        // The second 300 px step adds less than 300 px, so the total lies strictly between 300 and
        // 600.
        assertTrue("stretched " + stretched, stretched > 300 && stretched < 600);

        // Releasing the touch lets the layout animate the stretch back. 200 frames give it about
        // 3.2 s to reach 0.
        layout.onStopNestedScroll(content, ViewCompat.TYPE_TOUCH);
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
        assertEquals(0f, content.getTranslationY(), 0.5f);
    }
}
