package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The scroll bar of a scrolling view: shows or hides the view's own vertical scroll bar and
 * wakes it when the content scrolls. The fast-scroll thumb and text popup are not drawn here.
 */
public class VFastScroller {

    /** How the scroller reads its view; the defaults read a plain scrolling ViewGroup. */
    public interface ViewHelper {
    }

    private final ViewGroup view;
    private final ViewHelper viewHelper;
    private boolean scrollBarEnabled = true;
    private boolean fastScrollBarEnabled;
    private boolean textPopupViewEnabled;
    private int paddingTop;
    private int paddingBottom;

    VFastScroller(ViewGroup view, ViewHelper viewHelper, int left, int top, int right, int bottom) {
        this.view = view;
        this.viewHelper = viewHelper;
        view.setScrollBarStyle(ViewGroup.SCROLLBARS_INSIDE_OVERLAY);
        setScrollbarPadding(top, bottom);
    }

    public void setScrollBarEnabled(boolean enabled) {
        scrollBarEnabled = enabled;
        view.setVerticalScrollBarEnabled(enabled);
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        fastScrollBarEnabled = enabled;
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        textPopupViewEnabled = enabled;
    }

    public void onScrollChanged() {
        if (scrollBarEnabled) {
            view.invalidate();
        }
    }

    public void onScrollChanged(float position) {
        onScrollChanged();
    }

    /** Touches belong to the view: the scroll bar takes none. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** The bar's inset from the top and bottom of the view. */
    public void setScrollbarPadding(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
    }
}
