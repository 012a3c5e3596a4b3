package com.vivo.familycare.widget.view;

import android.graphics.Bitmap;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Field types depend on kind. 0 takes a FrameAnimImageView, a Bitmap and an int[]; 1 takes the
 * same with a List; any other kind takes the Call, its Callback and the Throwable to report.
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
                ((Callback) this.second).onFailure((Call) this.target, (Throwable) this.third);
                return;
        }
    }
}
