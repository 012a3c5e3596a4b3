/*
 * Restyles an AlertDialog's buttons and list once it is shown. On ROM version 13 or later, the
 * positive button gets TextViewUtils styling. On earlier versions, the positive button takes the
 * theme color, and the negative and neutral buttons take a large-screen color resource when s is
 * nonzero, otherwise the same theme color. Flag bits then set the list's choice mode, and any
 * Throwable is logged instead of escaping the show callback.
 */
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.AbsListView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.NightModeUtils;
import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.TextViewUtils;

public class FrameworkDialogBuilder extends BaseDialogBuilder {

    @Override
    public final void onDialogShown(Dialog dialog) {
        try {
            // Other dialog types have no getButton or getListView to restyle, so they are left
            // untouched.
            if (!(dialog instanceof AlertDialog)) {
                return;
            }

            int i = 0;

            // s is 0 on screens that are not large, and a zero s makes the negative and neutral
            // buttons reuse the theme color i.
            int s = VDialogUtils.isLargeScreen(context) ? NightModeUtils
                    .getIdentifier("dialog_btn_text_normal_light", context, "color", "vivo") : 0;
            if (RomVersionUtils.getRomVersion(getContext()) >= 13.0f) { //RomVersion 13
                TextViewUtils.applyStyle(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
            } else {
                i = VThemeIconUtils.getThemeColor(context);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(i);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(s != 0 ? context.getResources().getColor(s) : i);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(s != 0 ? context.getResources().getColor(s) : i);
            }

            // 0x20000 is tested before 0x40000, so a flags value such as 0x60000, with both bits
            // set, takes the multiple-choice branch.
            if ((flags & 0x20000) == 0x20000) {
                ((AlertDialog) dialog).getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                throw new NullPointerException();
            } else if ((flags & 0x40000) == 0x40000) {
                ((AlertDialog) dialog).getListView()
                        .setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }
        } catch (Throwable e) {
            BlurLog.logMessage("error = " + e.toString());
        }

    }
}
