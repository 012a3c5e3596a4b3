package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
        VButton positive = dialog.findViewById(android.R.id.button1);
        VButton negative = dialog.findViewById(android.R.id.button2);
        VButton neutral = dialog.findViewById(android.R.id.button3);
        assertEquals("Cancel", positive.getText().toString());
        assertEquals("Download", negative.getText().toString());
        assertEquals(View.GONE, neutral.getVisibility());

        negative.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals("negative " + DialogInterface.BUTTON_NEGATIVE, clicks.get(0));
        assertFalse(dialog.isShowing());
    }
}
