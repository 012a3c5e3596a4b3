/*
 * Forwards the dialog's show event to the owning builder, casting the DialogInterface to Dialog so
 * that the builder's onDialogShown hook runs once the dialog appears.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

class BaseDialogBuilder$1 implements DialogInterface.OnShowListener {
    public final BaseDialogBuilder builder;

    public BaseDialogBuilder$1(BaseDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        BaseDialogBuilder builder = this.builder;
        builder.onDialogShown(((Dialog) dialog));
    }
}
