/*
 * Builds a horizontal RecyclerView of 30 items, each 200 px wide, in a 900 px activity and
 * attaches FlingSnapHelper. It then flings the list and checks that, once the motion is over, the
 * list rests with an item at the centre. The main looper is advanced in 300 frames of 16 ms each,
 * about 4.8 s of Robolectric's paused clock, so that the fling and the snap that follows both run
 * to completion.
 */
package com.vivo.springkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.snap.FlingSnapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpringKitFlingSnapTest {

    @Test
    public void flingSnapsAnItemToTheCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Fixed 200 px items make the scroll offset a plain function of item positions.
                item.setLayoutParams(new RecyclerView.LayoutParams(200, 200));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        FlingSnapHelper helper = new FlingSnapHelper();
        helper.attachToRecyclerView(list);
        // The list is 900 px wide, so its centre is at 450 px.
        activity.setContentView(list, new ViewGroup.LayoutParams(900, 200));
        shadowOf(Looper.getMainLooper()).idle();

        // fling() returns true when the list accepts the 4000 px/s velocity and starts moving.
        assertTrue(list.fling(4000, 0));
        for (int frame = 0; frame < 300; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        int offset = list.computeHorizontalScrollOffset();
        // A list that never moved would have offset 0, and 0 % 200 is not 50. This check therefore
        // guards the remainder check below.
        assertTrue("scrolled " + offset, offset > 0);
        // 200 px items in a 900 px list: an item centred at 450 starts at 350, so the offset is a multiple of 200 plus 50
        assertEquals(50, offset % 200);
    }
}
