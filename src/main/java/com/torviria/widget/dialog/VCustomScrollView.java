/*
 * Extends ScrollView with corner clipping and notices about scroll state. updateScrollable
 * recomputes three things after each layout, scroll change and listener change: whether the
 * content overflows, and whether the view can scroll up or down. It calls the listener only for
 * values that differ from the stored ones. draw clips the whole view, scrollbars included, to a
 * rounded rectangle when the radius is positive.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The dialog's content and button scroll views: corners clipped to the dialog radius, and
 * listeners told when the view becomes scrollable or its top or bottom edge is reached.
 */
public class VCustomScrollView extends ScrollView {

    /** Told when scrollability, or the ability to scroll up (top) or down (bottom), changes. */
    public interface OnScrollableChangeListener {
        default void onScrollableChanged(boolean scrollable) {
        }

        default void onScrollableTopChange(VCustomScrollView view) {
        }

        default void onScrollableBottomChange(VCustomScrollView view) {
        }
    }

    private OnScrollableChangeListener listener;
    private float radius;
    private final Path clipPath = new Path();
    private boolean scrollable;
    private boolean canScrollUp;
    private boolean canScrollDown;

    public VCustomScrollView(Context context) {
        this(context, null);
    }

    public VCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public void setRadius(float radius) {
        if (this.radius != radius) {
            this.radius = radius;
            invalidate();
        }
    }

    public void setScrollerPaddingTopBottom(int top, int bottom) {
        // With clip-to-padding off, content scrolls through the top and bottom padding instead of
        // being cut at it.
        setClipToPadding(false);
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    public void setOnScrollableChangeListener(OnScrollableChangeListener listener) {
        this.listener = listener;
        updateScrollable();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateScrollable();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateScrollable();
    }

    private void updateScrollable() {
        boolean up = canScrollVertically(-1);
        boolean down = canScrollVertically(1);
        boolean nowScrollable = getChildCount() > 0
                && getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom() > getHeight();
        // With no listener the state is only stored. A listener set later therefore hears of later
        // changes, not of the state already recorded.
        if (listener == null) {
            canScrollUp = up;
            canScrollDown = down;
            scrollable = nowScrollable;
            return;
        }
        // Callbacks come in the order scrollable, top, bottom, and each fires only when its own
        // value flips.
        if (nowScrollable != scrollable) {
            scrollable = nowScrollable;
            listener.onScrollableChanged(nowScrollable);
        }
        if (up != canScrollUp) {
            canScrollUp = up;
            listener.onScrollableTopChange(this);
        }
        if (down != canScrollDown) {
            canScrollDown = down;
            listener.onScrollableBottomChange(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0f) {
            super.draw(canvas);
            return;
        }
        clipPath.reset();
        // The canvas here is in scrolled coordinates, so the clip rectangle is offset by the
        // scroll position to stay over the visible area.
        clipPath.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
                radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
