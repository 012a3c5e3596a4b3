/*
 * Sends a view click to one of two static handlers chosen by the constructor's index, casting the
 * stored callback to the type that handler expects.
 */
package com.vivo.familycare.widget;

import android.view.KeyEvent;
import android.view.View;

import com.vivo.familycare.widget.view.FrameAnimImageView;

public final class FrameAnimClickListener implements View.OnClickListener {
    public final int index;

    public final KeyEvent.Callback callback;

    public FrameAnimClickListener(KeyEvent.Callback callback, int index) {
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The cast runs only at click time, so a callback of the wrong type throws
        // ClassCastException then. Every index but 0 reaches FrameAnimImageView.onInitClick.
        switch (index) {
            case 0:
                StorageAuthorityDialog.onGotoSettingClick((StorageAuthorityDialog) callback, view);
                return;
            default:
                FrameAnimImageView.onInitClick((FrameAnimImageView) callback, view);
                return;
        }
    }
}
