/*
 * Runnable with two uses chosen by kind. Kind 0 appends a log line from two strings, and any other
 * kind shows a last-bitmap fade on a FrameAnimImageView.
 */
package com.vivo.familycare.widget.util;

import android.graphics.Bitmap;

import com.vivo.familycare.widget.view.FrameAnimImageView;

public final class CaptureRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public CaptureRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LogCaptureUtil.appendLogLine((String) first, (String) second);
                break;
            default:
                // Here first must be the Bitmap and second the view, which is the reverse of the
                // call's parameter order.
                FrameAnimImageView.showLastBitmapFade((Bitmap) first, (FrameAnimImageView) second);
        }
    }
}
