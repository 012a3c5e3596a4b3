/*
 * Runnable that carries a view and an untyped payload. Kind 0 casts them to BindTipRelativeLayout
 * and Context for runClickTask, and any other kind casts them to FrameAnimImageView and an int
 * array for runAnimationWithIds.
 */
package com.vivo.familycare.widget.view;

import android.content.Context;
import android.view.View;

public final class ViewTaskRunnable implements Runnable {
    public final Object data;
    public final int kind;
    public final View view;

    public ViewTaskRunnable(View view, int kind, Object data) {
        this.kind = kind;
        this.view = view;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            BindTipRelativeLayout.runClickTask((BindTipRelativeLayout) this.view, (Context) this.data);
        } else {
            FrameAnimImageView.runAnimationWithIds((FrameAnimImageView) this.view, (int[]) this.data);
        }
    }
}
