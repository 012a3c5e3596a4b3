package com.torviria.core.utils;

import android.widget.TextView;

/**
 * The dialog text style: list and button texts in the medium weight (level 60).
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    public static void applyStyle(TextView textView) {
        FontWeightUtils.setFontWeight(textView, 60);
    }
}
