package com.torviria.widget.selection;

import android.content.Context;
import android.widget.RadioButton;

/**
 * The library radio button, in the given default style attribute.
 */
public class VRadioButton extends RadioButton {
    public VRadioButton(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}
