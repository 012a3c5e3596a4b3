/*
 * Routes a dialog button press to one of four static ResourceDownLoadDialog handlers, chosen by
 * the index fixed at construction. Each handler receives the stored layout along with the dialog
 * and button that fired.
 */
package com.vivo.familycare.widget;

import android.content.DialogInterface;

import com.vivo.familycare.widget.view.DownloadShaderRelativeLayout;

public final class DownloadShaderClickListener implements DialogInterface.OnClickListener {
    public final int index;

    public final DownloadShaderRelativeLayout layout;

    public DownloadShaderClickListener(DownloadShaderRelativeLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Indexes 0, 1 and 2 pick fixed handlers. Any other value, including a negative one, falls
        // through to onShaderDismissClick.
        switch (index) {
            case 0:
                ResourceDownLoadDialog.onDownloadWhenWifiClick(layout, dialog, which);
                return;
            case 1:
                ResourceDownLoadDialog.onDownloadCancelClick(layout, dialog, which);
                return;
            case 2:
                ResourceDownLoadDialog.onShaderCancelClick(layout, dialog, which);
                return;
            default:
                ResourceDownLoadDialog.onShaderDismissClick(layout, dialog, which);
                return;
        }
    }
}
