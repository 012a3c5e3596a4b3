package com.torviria.core.utils;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;

import blurparams.BlurParams;
import blurparams.BlurResultCallback;

/**
 * Stand-in for the ROM's view background blur (materials). This host has no blur: blur counts as
 * unavailable, every blur request reports failure to its callback and clears nothing it never set,
 * so the layouts take their no-blur path.
 */
public final class BlurUtils {
    public static Method setMaterialCustomizedMethod;

    private BlurUtils() {
    }

    public static boolean isGlobalBlurEnabled() {
        return false;
    }

    public static boolean isGlobalBlurEnabled(Context context) {
        return false;
    }

    public static boolean isBlurEnabled(Context context) {
        return false;
    }

    public static int getBlurMode(Context context) {
        return 0;
    }

    public static void blurView(View view, int material, BlurParams params, boolean force, boolean enabled,
                                boolean nightMode, int nightMaterial, BlurResultCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public static void applyBlur(View view, int material, BlurParams params, boolean force, boolean enabled,
                                 boolean nightMode, int nightMaterial, BlurResultCallback callback) {
        blurView(view, material, params, force, enabled, nightMode, nightMaterial, callback);
    }

    public static void clearMaterial(View view) {
    }

    public static void resetBlur(View view) {
        clearMaterial(view);
    }

    public static void setMaterialAlpha(View view, float alpha) {
    }

    public static void applyBlurAlpha(View view, float alpha) {
        setMaterialAlpha(view, alpha);
    }

    public static boolean setBlurMode(View view, int mode, int type) {
        return false;
    }

    public static void setBlurCornerRadii(View view, float topLeft, float topRight, float bottomRight, float bottomLeft) {
    }
}
