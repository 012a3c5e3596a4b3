/*
 * Dialog click listener that passes the dialog and the clicked index to
 * ActivityUtils.dismissDialog.
 */
package com.vivo.familycare.widget.util;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityUtils.dismissDialog(dialog, which);
    }
}
