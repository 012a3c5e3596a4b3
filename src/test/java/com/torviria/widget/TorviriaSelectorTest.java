/*
 * Checks the press fade of VListItemSelectorDrawable. Pressing creates an opacity layer that fades
 * in to the press alpha. Releasing drops the layer from the drawable at once, while the layer
 * itself fades out to 0.
 */
package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;
import com.torviria.widget.vclickdrawable.VSelectorOpacity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TorviriaSelectorTest {

    @Test
    public void pressFadesTheHighlightInAndReleaseFadesItOut() {
        VListItemSelectorDrawable drawable = new VListItemSelectorDrawable(RuntimeEnvironment.getApplication());
        drawable.setBounds(0, 0, 200, 100);
        // the bundled selector colour #0F000000 gives a press alpha of 15
        assertEquals(15, drawable.pressAlpha);

        drawable.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        // 200 ms of looper time lets the fade-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The layer is kept in a local because the drawable's own field is cleared on release,
        // before the fade-out ends.
        VSelectorOpacity layer = drawable.opacityLayer;
        assertNotNull(layer);
        assertEquals(15, layer.alpha);

        drawable.setState(new int[]{android.R.attr.state_enabled});
        assertNull(drawable.opacityLayer);
        // 600 ms of looper time lets the fade-out reach 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, layer.alpha);
    }
}
