/*
 * Runnable that carries an owner, a payload, an extra value and a kind code. On run it picks one
 * of three actions by kind and casts the untyped fields to the types that action needs. Kind 0
 * runs an unzip restore for a LauncherTranslateDataService, and kind 1 starts a FrameAnimImageView
 * fade transition. Any other kind calls either onFailure or onResponse on the d_2 payload.
 */
package com.vivo.familycare.widget.service;

import android.graphics.Bitmap;

import com.vivo.familycare.widget.view.FrameAnimImageView;

import java.io.File;
import java.io.IOException;

import y2.d_2;
import y2.h_2;
import y2.h_2$a_2$a;
import y2.t_2;

public final class DispatchRunnable implements Runnable {
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public DispatchRunnable(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // The fields must match the kind or a cast throws ClassCastException. For example, kind 1
        // needs a FrameAnimImageView owner, a Bitmap payload and an int[] extra.
        switch (kind) {
            case 0:
                LauncherTranslateDataService$translateData$1.unzipRestore((LauncherTranslateDataService) owner, (File) payload, (FcWidgetViewServiceModel) extra);
                break;
            case 1:
                FrameAnimImageView.startFadeAndDelayedTransition((FrameAnimImageView) owner, (Bitmap) payload, (int[]) extra);
                break;
            default:
                h_2.a_2 call = ((h_2$a_2$a) owner).this$0;
                // If call.b.A() is true, the payload gets onFailure with an IOException whose
                // message is "Canceled". Otherwise it gets onResponse with extra cast to t_2.
                if (call.b.A()) {
                    ((d_2) payload).onFailure(call, new IOException("Canceled"));
                } else {
                    ((d_2) payload).onResponse(call, (t_2) extra);
                }
        }
    }
}
