package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button title whose text colour the button helper sets; the flag tells whether the colour is
 * the button's own choice (true) or a theme or animation colour (false). Only own choices are
 * kept as the default to return to.
 */
public class VBaseButton extends TextView {
    private ColorStateList defaultTextColor;

    public VBaseButton(Context context) {
        this(context, null);
    }

    public VBaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int color, boolean isDefault) {
        setTextColor(ColorStateList.valueOf(color), isDefault);
    }

    public void setTextColor(ColorStateList colors, boolean isDefault) {
        if (isDefault) {
            defaultTextColor = colors;
        }
        super.setTextColor(colors);
    }

    public ColorStateList getDefaultTextColor() {
        return defaultTextColor;
    }
}
