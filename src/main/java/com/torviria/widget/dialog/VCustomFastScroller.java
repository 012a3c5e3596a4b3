/*
 * Adapts the scrollbar library's VFastScroller to the CustomFastScroller hooks used by dialog
 * scroll views. createHandle builds a configured scroller. The constructor keeps the superclass
 * handle in scroller when that handle is a VFastScroller. Every later hook forwards to scroller
 * and does nothing while it is null.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.VFastScrollerBuilder;

public class VCustomFastScroller extends CustomFastScroller {
    public VFastScroller scroller = null;

    public VCustomFastScroller(ViewGroup view) {
        super(view);

        try {
            // A failed cast is caught and scroller stays null, so each override below returns
            // early and onTouchEvent reports false.
            scroller = (VFastScroller) handle;
        } catch (Throwable e) {
        }
    }

    @Override
    public final Object createHandle(ViewGroup view) {
        try {
            VFastScrollerBuilder builder = new VFastScrollerBuilder(view).setPadding(0, 0, 0, 0).setViewHelper(new ScrollViewHelper());
            VFastScroller handle = builder.build();
            handle.setFastScrollBarEnabled(false);
            handle.setScrollBarEnabled(true);
            handle.setTextPopupViewEnabled(false);
            return handle;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public final Object getHandle() {
        return scroller;
    }

    @Override
    public final void hide() {
        if (scroller == null) {
            return;
        }

        // hide only sends a scroll-changed notification, without a position, to the scroller.
        scroller.onScrollChanged();
    }

    @Override
    public final void setPosition(float y) {
        if (scroller == null) {
            return;
        }

        scroller.onScrollChanged(y);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (scroller == null) {
            return handled;
        }

        handled = scroller.onTouchEvent(event);

        return handled;
    }

    @Override
    public final void onScrolled(int dx, int dy) {
        if (scroller == null) {
            return;
        }

        scroller.onScrollChanged();
    }

    @Override
    public final void setVisible(boolean visible) {
        if (scroller == null) {
            return;
        }

        // Visibility maps onto enabling or disabling the plain scroll bar.
        scroller.setScrollBarEnabled(visible);
    }

    public static class ScrollViewHelper implements VFastScroller.ViewHelper {
    }
}
