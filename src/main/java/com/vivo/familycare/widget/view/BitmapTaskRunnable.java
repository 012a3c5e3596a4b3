/*
 * Runnable that pairs a bitmap with a FrameAnimImageView. Kind 0 hands both to applyBitmap and
 * every other kind hands them to showViewWithBitmap, so one class serves two posted callbacks.
 */
package com.vivo.familycare.widget.view;

import android.graphics.Bitmap;

public final class BitmapTaskRunnable implements Runnable {
    public final Bitmap bitmap;
    public final int kind;
    public final FrameAnimImageView view;

    public BitmapTaskRunnable(Bitmap bitmap, FrameAnimImageView view, int kind) {
        this.kind = kind;
        this.bitmap = bitmap;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            FrameAnimImageView.applyBitmap(this.bitmap, this.view);
        } else {
            FrameAnimImageView.showViewWithBitmap(this.bitmap, this.view);
        }
    }
}
