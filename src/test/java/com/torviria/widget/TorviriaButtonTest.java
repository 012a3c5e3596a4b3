/*
 * Inflates a dialog layout under the VDialog alert style and checks the VButton it holds. Its draw
 * type and minimum height come from the style, and text and text colour set on the button must
 * reach its inner title view.
 */
package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.R;
import com.torviria.widget.button.VButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TorviriaButtonTest {

    @Test
    public void buttonInflatedFromLayoutTakesItsStyleAttributes() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Vigour_VDialog_Alert);
        View root = LayoutInflater.from(context).inflate(R.layout.torviria_dialog_alert_rom13_5, null);
        VButton button = root.findViewById(android.R.id.button1);

        // drawType and the minimum height come from the Torviria_VDialog_Button style; below ROM 13
        // the button caps the style's 48dp minimum height at 40dp
        assertEquals(1, button.getDrawType());
        // The expected height is 40dp in pixels: 40 at density 1, 80 at density 2.
        assertEquals(Math.round(40 * context.getResources().getDisplayMetrics().density), button.getMinimumHeight());

        button.setText("Install");
        // The label lives in a child TextView, so setText must both fill that view and make it
        // visible.
        TextView title = button.findViewById(R.id.vbutton_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Install", title.getText().toString());
        button.setTextColor(0xFF123456);
        assertEquals(0xFF123456, button.getCurrentTextColor());
        // The colour is read back from the button and from its inner title, and the two must
        // match.
        assertTrue(title.getCurrentTextColor() == 0xFF123456);
    }
}
