package com.vivo.familycare.widget.service;

import android.graphics.Bitmap;

import com.vivo.familycare.widget.view.FrameAnimImageView;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One runnable serves three tasks, chosen by kind. Fields are cast per kind, so the constructor
 * arguments must match the kind or run throws ClassCastException.
 */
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
        // 0 runs the LauncherTranslateDataService restore and 1 runs the FrameAnimImageView fade.
        // Any other value delivers a callback.
        switch (kind) {
            case 0:
                LauncherTranslateDataService$translateData$1.unzipRestore((LauncherTranslateDataService) owner, (File) payload, (FcWidgetViewServiceModel) extra);
                break;
            case 1:
                FrameAnimImageView.startFadeAndDelayedTransition((FrameAnimImageView) owner, (Bitmap) payload, (int[]) extra);
                break;
            default:
                Call call = (Call) owner;
                // When the call was canceled, the callback gets onFailure with a "Canceled"
                // IOException in place of the response held in extra.
                if (call.isCanceled()) {
                    ((Callback) payload).onFailure(call, new IOException("Canceled"));
                } else {
                    ((Callback) payload).onResponse(call, (Response) extra);
                }
        }
    }
}
