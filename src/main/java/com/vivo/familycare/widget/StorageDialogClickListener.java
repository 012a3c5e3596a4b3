/*
 * Forwards a view click to a static handler picked by the constructor's index, casting the stored
 * KeyEvent.Callback to StorageAuthorityDialog or TransitionImageView.
 */
package com.vivo.familycare.widget;

import android.view.KeyEvent;
import android.view.View;

import com.vivo.familycare.widget.view.TransitionImageView;

public final class StorageDialogClickListener implements View.OnClickListener {
    public final int index;

    public final KeyEvent.Callback callback;

    public StorageDialogClickListener(KeyEvent.Callback callback, int index) {
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The type is checked only on click, so a mismatched callback throws ClassCastException
        // there. Every index other than 0 reaches TransitionImageView.handleClick.
        switch (index) {
            case 0:
                StorageAuthorityDialog.onHideShaderClick((StorageAuthorityDialog) callback, view);
                return;
            default:
                TransitionImageView.handleClick((TransitionImageView) callback, view);
                return;
        }
    }
}
