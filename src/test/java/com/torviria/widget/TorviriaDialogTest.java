/*
 * Drives a VDialog built with VDialogBuilder. One test checks that the title, message and buttons
 * land in their views, and that a button click reaches its listener and closes the dialog. The
 * other drags the window down by touch and waits, on the wall clock, for it to spring back.
 */
package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torviria.core.R;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TorviriaDialogTest {

    @Test
    public void builtDialogShowsTitleMessageButtonsAndFiresClicks() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light);
        List<String> clicks = new ArrayList<>();
        VDialog dialog = new VDialogBuilder(context, -7)
                .setTitle("Download resources")
                .setMessage("About 400 MB")
                .setNegativeButton("Download", (d, which) -> clicks.add("negative " + which))
                .setPositiveButton("Cancel", (d, which) -> clicks.add("positive " + which))
                .createDialog();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Download resources", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("About 400 MB", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 holds the positive label and button2 the negative one, so "Cancel" and
        // "Download" look swapped against their meaning; the test checks that the labels follow
        // the setters, not the words.
        VButton positive = dialog.findViewById(android.R.id.button1);
        VButton negative = dialog.findViewById(android.R.id.button2);
        VButton neutral = dialog.findViewById(android.R.id.button3);
        assertEquals("Cancel", positive.getText().toString());
        assertEquals("Download", negative.getText().toString());
        // No neutral button was set, so its view is hidden with GONE.
        assertEquals(View.GONE, neutral.getVisibility());

        negative.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        // The listener receives DialogInterface.BUTTON_NEGATIVE as which, and the same click also
        // dismisses the dialog.
        assertEquals("negative " + DialogInterface.BUTTON_NEGATIVE, clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shortDragDownSpringsTheSheetBackToItsRestingPlace() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light);
        VDialog dialog = new VDialogBuilder(context, -2)
                .setTitle("Install")
                .setPositiveButton("OK", null)
                .createDialog();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // a drag may move the sheet only 600 ms (wall clock) after show
        sleep(650);
        // The window's y after the wait is the resting place the spring must bring it back to.
        int restingY = dialog.getWindow().getAttributes().y;

        long t = SystemClock.uptimeMillis();
        // All events share the down time t; the pointer goes from y 20 to y 120 in two moves 16 ms
        // apart, a 100 px drag.
        dialog.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        dialog.onTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 20, 60, 0));
        dialog.onTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 20, 120, 0));
        // The window's y follows the finger one to one, so a 100 px drag lowers y by exactly 100.
        assertEquals(restingY - 100, dialog.getWindow().getAttributes().y);

        dialog.onTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, 20, 120, 0));
        // the spring runs on the wall clock: let it run for up to 4 s
        for (int i = 0; i < 200 && dialog.getWindow().getAttributes().y != restingY; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(restingY, dialog.getWindow().getAttributes().y);
        // The drag was too short to close the dialog, so it is still showing.
        assertTrue(dialog.isShowing());
    }

    /**
     * An interrupt is recorded again on the thread instead of being thrown, so callers need no
     * throws clause and a later wait can still see it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
