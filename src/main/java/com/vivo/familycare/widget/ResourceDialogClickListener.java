/*
 * Dispatches a dialog button press to a ResourceDownLoadDialog settings method, passing the stored
 * Context along with the dialog and button.
 */
package com.vivo.familycare.widget;

import android.content.Context;
import android.content.DialogInterface;

public final class ResourceDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;

    public final Context context;

    public ResourceDialogClickListener(Context context, int index) {
        this.index = index;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 selects openMemoryCardSettings, and every other value selects
        // openSystemSettings.
        switch (index) {
            case 0:
                ResourceDownLoadDialog.openMemoryCardSettings(context, dialog, which);
                return;
            default:
                ResourceDownLoadDialog.openSystemSettings(context, dialog, which);
                return;
        }
    }
}
