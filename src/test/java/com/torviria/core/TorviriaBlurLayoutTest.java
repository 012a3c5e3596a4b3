/*
 * Builds the blur layouts inside a Robolectric activity, where the assertions expect no blur, and
 * checks what each layout falls back to. The relative-layout test reads backgrounds, tints and
 * sizes once the activity is visible. The linear-layout test draws the laid-out view into a bitmap
 * and reads single pixels.
 */
package com.torviria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torviria.core.blur.VBlurLinearLayout;
import com.torviria.core.blur.VBlurRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing into a Bitmap produce real pixels, which the getPixel
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TorviriaBlurLayoutTest {

    /**
     * Child attributes are full width and 40dp tall, with layout_os50_blur_effect added only when
     * a value is given; null leaves the attribute absent rather than empty.
     */
    private static AttributeSet childAttrs(String blurEffect) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "40dp");
        if (blurEffect != null) {
            builder.addAttribute(R.attr.layout_os50_blur_effect, blurEffect);
        }
        return builder.build();
    }

    @Test
    public void withoutBlurTheRelativeLayoutKeepsItsBackgroundsAndAChildMarkedOffKeepsItsTint() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.blurShareGroupId, "3").build();
        VBlurRelativeLayout layout = new VBlurRelativeLayout(activity, attrs);
        layout.setBackgroundColor(Color.WHITE);
        View tinted = new View(activity);
        View markedOff = new View(activity);
        // Both children start with the same green background and blue tint, so any difference
        // afterwards comes from how the layout treats layout_os50_blur_effect.
        for (View child : new View[]{tinted, markedOff}) {
            child.setBackgroundColor(Color.GREEN);
            child.setBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
        }
        layout.addView(tinted, layout.generateLayoutParams(childAttrs(null)));
        layout.addView(markedOff, layout.generateLayoutParams(childAttrs("1")));
        activity.setContentView(layout);
        // Moving the activity to visible attaches, measures and lays out the layout; idling the
        // main looper then runs any work that was posted.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // the device has no blur: the layout keeps its own background, the children get their
        // own colours back, and the child marked layout_os50_blur_effect="1" is left as it was
        assertFalse(layout.getBlurResult());
        assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());
        assertNull(tinted.getBackgroundTintList());
        assertEquals(Color.BLUE, markedOff.getBackgroundTintList().getDefaultColor());
        // The 40dp height from childAttrs measures as 40 px, which holds at Robolectric's default
        // density of 1.
        assertEquals(40, markedOff.getHeight());
    }

    @Test
    public void withoutBlurTheLinearLayoutDrawsItsChildrenAndTheDividerAtTheBottom() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        VBlurLinearLayout layout = new VBlurLinearLayout(activity, Robolectric.buildAttributeSet().build());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            View child = new View(activity);
            child.setBackgroundColor(Color.GREEN);
            child.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            // Two 100 × 25 children stacked vertically fill the 100 × 50 layout, covering rows
            // 0–24 and 25–49.
            layout.addView(child, new LinearLayout.LayoutParams(100, 25));
        }
        activity.setContentView(layout, new LinearLayout.LayoutParams(100, 50));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The divider and blur alpha are set after layout, just before the drawing that is
        // checked.
        layout.showDivider(true);
        layout.setBlurAlpha(1f);

        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, so any pixel left undrawn reads as white instead of
        // transparent.
        bitmap.eraseColor(Color.WHITE);
        layout.draw(new Canvas(bitmap));

        assertFalse(layout.isBlurSuccess());
        // the children show their own green again, the divider darkens the bottom row
        assertEquals(Color.GREEN, bitmap.getPixel(50, 10));
        assertEquals(Color.GREEN, bitmap.getPixel(50, 40));
        // Row 49 is the last row: the divider must change it from plain green while red and blue
        // stay 0, so only the green or alpha channel differs.
        int divider = bitmap.getPixel(50, 49);
        assertNotEquals(Color.GREEN, divider);
        assertEquals(0, Color.red(divider));
        assertEquals(0, Color.blue(divider));
    }
}
