package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Font weight levels 55 (regular) to 75 (bold), 20 font weight units per level step.
 */
public final class FontWeightUtils {
    private FontWeightUtils() {
    }

    public static void setFontWeight(TextView textView, int level) {
        if (textView == null) {
            return;
        }
        int weight = Math.max(100, Math.min(1000, 400 + (level - 55) * 20));
        textView.setTypeface(Typeface.create(textView.getTypeface(), weight, false));
    }
}
