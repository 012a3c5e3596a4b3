package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A cover over the top scroll view, shown while the content scrolls, that hands its touches to
 * the dialog's drag gesture.
 */
public class VBoundsCoverView extends View {
    public VBoundsCoverView(Context context) {
        this(context, null);
    }

    public VBoundsCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showCoverView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
