package com.vivo.familycare.widget.view;

import android.graphics.Bitmap;

import java.util.List;

import y2.FailureCallback;
import y2.CallbackHolder;

/**
 * Runnable whose three untyped fields are cast according to kind. Kinds 0 and 1 start a
 * FrameAnimImageView transition from a bitmap, using an int array of ids or a List of files
 * respectively. Any other kind treats target as a CallbackHolder and second as a FailureCallback,
 * and reports third as the Throwable together with the holder's owner. A kind paired with the
 * wrong field types throws ClassCastException when run.
 */
public final class FrameAnimTaskRunnable implements Runnable {
    public final Object second;
    public final Object third;
    public final int kind;
    public final Object target;

    public FrameAnimTaskRunnable(Object target, Object obj, Object obj2, int kind) {
        this.kind = kind;
        this.target = target;
        this.second = obj;
        this.third = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FrameAnimImageView.startTransitionWithIds((FrameAnimImageView) this.target, (Bitmap) this.second, (int[]) this.third);
                return;
            case 1:
                FrameAnimImageView.startTransitionWithFiles((FrameAnimImageView) this.target, (Bitmap) this.second, (List) this.third);
                return;
            default:
                CallbackHolder holder = (CallbackHolder) this.target;
                ((FailureCallback) this.second).onFailure(holder.owner, (Throwable) this.third);
                return;
        }
    }
}
