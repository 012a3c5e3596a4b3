/*
 * Sends synthetic touch events to a pager with three pages in order to pull the first page beyond
 * its left edge, and checks two phases. During the drag, the pager's own left position follows the
 * finger, damped to less than the finger's travel. On release, the left goes back to 0 and the
 * offset continues as translationX, which springs back to 0. The pager sits in a FrameLayout that
 * is set as the activity's content, so it is laid out before the first touch arrives.
 */
package com.vivo.springkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.vivo.springkit.widget.VivoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpringKitViewPagerTest {

    /**
     * Down time and event time are both "now", y is fixed at 500 and metaState is 0. The event is
     * recycled once dispatch returns.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 500, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingTheFirstPagePastItsEdgeFollowsDampedAndSpringsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VivoViewPager pager = new VivoViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages, so a pull to the right on page 0 goes past the first edge.
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(1000, 1000));
        activity.setContentView(root);
        // Running the main looper lets the activity lay out the pager before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getLeft());

        // a finger pulls the first page 300 px to the right, beyond its edge
        touch(pager, MotionEvent.ACTION_DOWN, 100);
        // The finger moves from x = 130 to x = 400 in ten 30 px steps, 300 px in all from the down
        // at 100. A 16 ms frame runs after each step.
        for (int x = 130; x <= 400; x += 30) {
            touch(pager, MotionEvent.ACTION_MOVE, x);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        int pulled = pager.getLeft();
        // The pager moves by less than the 300 px the finger travelled, which shows the damping.
        assertTrue("pulled " + pulled, pulled > 0 && pulled < 300);
        // Pulling past the first edge does not change the page.
        assertEquals(0, pager.getCurrentItem());

        // on release the pager is back in place and its content springs from the pull to 0
        touch(pager, MotionEvent.ACTION_UP, 400);
        // The left is reset during the ACTION_UP dispatch itself, before any frame runs.
        assertEquals(0, pager.getLeft());
        float start = pager.getTranslationX();
        // The spring starts from a translation no larger than the distance pulled.
        assertTrue("start " + start, start > 0 && start <= pulled);
        // 1.5 s of frames let the spring settle within 0.5 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0f, pager.getTranslationX(), 0.5f);
        assertEquals(0, pager.getCurrentItem());
    }
}
