package com.torviria.core.utils;

import android.graphics.Canvas;

import java.lang.reflect.Method;

/**
 * Calls of ROM-only methods by reflection; a method that is missing is logged and skipped.
 */
public final class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        if (target == null) {
            return null;
        }
        Method method = getMethod(target.getClass(), name, parameterTypes);
        if (method == null) {
            BlurLog.logDebug(TAG, "no method " + name + " on " + target.getClass().getName());
            return null;
        }
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            BlurLog.logError(TAG, "invoke " + name, e);
            return null;
        }
    }

    public static Object invoke(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        return invokeMethod(target, name, parameterTypes, args);
    }

    /** Sets the ROM text scale level of a view (setTextScaleLevel on ROM builds). */
    public static void setTextScaleLevel(Object view, int level) {
        invokeMethod(view, "setTextScaleLevel", new Class[]{int.class}, new Object[]{level});
    }

    /** Draws the ROM blur overlay onto the canvas where the canvas offers it. */
    public static void processCanvas(Canvas canvas) {
        invokeMethod(canvas, "drawOverlay", new Class[0], new Object[0]);
    }

    public static void drawOverlay(Canvas canvas) {
        processCanvas(canvas);
    }
}
