/*
 * Collects a view, an optional view helper and padding, then passes them all to the
 * package-private VFastScroller constructor. Each build() call makes a new scroller from the
 * current values.
 */
package com.torviria.widget.scrollbar;

import android.view.ViewGroup;

/**
 * Builds the VFastScroller of a view.
 */
public class VFastScrollerBuilder {
    private final ViewGroup view;
    private VFastScroller.ViewHelper viewHelper;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public VFastScrollerBuilder(ViewGroup view) {
        this.view = view;
    }

    /**
     * Padding never set stays 0. The scroller's constructor hands top and bottom to
     * setScrollbarPadding.
     */
    public VFastScrollerBuilder setPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public VFastScrollerBuilder setViewHelper(VFastScroller.ViewHelper viewHelper) {
        this.viewHelper = viewHelper;
        return this;
    }

    public VFastScroller build() {
        return new VFastScroller(view, viewHelper, left, top, right, bottom);
    }
}
