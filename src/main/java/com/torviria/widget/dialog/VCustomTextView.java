/*
 * Tells a registered listener, after each layout, whether the text now fits on at most one line.
 * The listener is called on the first layout and afterwards only when the line count crosses
 * between one line and more.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A dialog text that tells its listener when it switches between one line and several.
 */
public class VCustomTextView extends TextView {

    public interface OnTextViewChangeListener {
        void onTextViewChange(boolean oneLine);
    }

    private OnTextViewChangeListener listener;
    private int lastLineCount = -1;

    public VCustomTextView(Context context) {
        this(context, null);
    }

    public VCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextViewChangeListener(OnTextViewChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int lines = getLineCount();
        // The value -1 means no layout has run yet, so the first layout always reports. After
        // that, going from 1 to 3 lines reports false, and going from 3 to 2 reports nothing. Zero
        // lines (empty text) counts as one line.
        if (listener != null && (lastLineCount == -1 || (lines <= 1) != (lastLineCount <= 1))) {
            listener.onTextViewChange(lines <= 1);
        }
        // The count is kept even without a listener, so a listener set later compares against the
        // current count.
        lastLineCount = lines;
    }
}
