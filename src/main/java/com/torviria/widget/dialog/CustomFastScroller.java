/*
 * The constructor stores whatever createHandle returns, and getHandle later returns that value. A
 * subclass that overrides createHandle therefore supplies the handle, while here it stays null and
 * onTouchEvent never consumes an event.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

// Base implementation: no scroller is created and all operations do nothing.
public class CustomFastScroller {

    public Object handle = null;

    public CustomFastScroller(ViewGroup parent) {
        // createHandle runs inside the superclass constructor, before any subclass field
        // initializers run, so an override must not rely on subclass fields.
        handle = createHandle(parent);
    }

    public Object createHandle(ViewGroup parent) {
        return null;
    }

    public void onScrolled(int dx, int dy) {
    }

    public void hide() {
    }

    public void setPosition(float posBarSize) {
    }

    public void setVisible(boolean visible) {
    }

    public Object getHandle() {
        return handle;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
