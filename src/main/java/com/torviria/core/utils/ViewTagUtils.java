/*
 * Sets a keyed tag on a view and does nothing for a null view. setTag forwards to setViewTag.
 */
package com.torviria.core.utils;

import android.view.View;

/**
 * Keyed view tags that ignore a null view.
 */
public final class ViewTagUtils {
    private ViewTagUtils() {
    }

    public static void setViewTag(View view, int key, Object value) {
        if (view != null) {
            view.setTag(key, value);
        }
    }

    public static void setTag(View view, int key, Object value) {
        setViewTag(view, key, value);
    }
}
