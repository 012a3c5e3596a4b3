/*
 * Covers two dialog helpers. FrameworkDialogBuilder restyles a plain AlertDialog as it is shown,
 * giving its list single choice and its buttons the theme colour. VCustomFastScroller switches the
 * vertical scroll bar of the view it wraps.
 */
package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.VCustomFastScroller;
import com.torviria.widget.dialog.FrameworkDialogBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorviriaDialogListTest {

    @Test
    public void aShownFrameworkDialogGetsASingleChoiceListAndThemedButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] clicked = {-1};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Sound")
                .setItems(new CharSequence[]{"Ring", "Vibrate", "Mute"}, (d, which) -> clicked[0] = which)
                .setNegativeButton("Cancel", null)
                .create();
        FrameworkDialogBuilder styler = new FrameworkDialogBuilder();
        // The styler's fields are set directly before use; the flags value is passed as given.
        styler.context = new ContextWrapper(activity);
        styler.flags = 0x40000;
        // The styling runs from the show listener because the AlertDialog's list and buttons exist
        // only once it is shown.
        dialog.setOnShowListener(d -> styler.onDialogShown((Dialog) d));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = dialog.getListView();
        assertEquals(AbsListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
        // before ROM 13 the buttons take the theme colour
        assertEquals(VThemeIconUtils.getThemeColor(activity),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());

        // Clicking position 1 passes which = 1 to the items listener and, with single choice on,
        // also marks 1 as the checked position.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(1, clicked[0]);
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void theFastScrollerShowsAndHidesTheScrollBarOfItsView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scrollView = new ScrollView(activity);
        VCustomFastScroller scroller = new VCustomFastScroller(scrollView);

        // Hiding and then showing checks both directions of the switch on a fresh ScrollView.
        scroller.setVisible(false);
        assertFalse(scrollView.isVerticalScrollBarEnabled());
        scroller.setVisible(true);
        assertTrue(scrollView.isVerticalScrollBarEnabled());
    }
}
