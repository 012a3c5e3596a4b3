/*
 * Implements the text view change listener callback, which receives a single boolean flag.
 */
package com.torviria.widget.dialog;

class BaseDialogBuilder$2 implements VCustomTextView.OnTextViewChangeListener {
    @Override
    public final void onTextViewChange(boolean oneLineNew) {
        throw new NullPointerException();
    }
}
