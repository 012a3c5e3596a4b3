package com.torviria.widget.vclickdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * This is the base for overlays drawn by VListItemSelectorDrawable. finished marks one the owner
 * drops on its next draw.
 */
public class VSelectorComponent {
    public VListItemSelectorDrawable owner;
    public long startTime;
    public boolean finished;

    /**
     * Draws the component onto the canvas.
     */
    public void draw(Canvas c, Paint p) {}

    /**
     * Draws the component onto the canvas.
     */
    public void drawShape(int cornerType, Canvas c, Paint p) {}

    /**
     * Cancels the animation for this component.
     */
    public void cancel() {}

    /**
     * Bounds have changed.
     */
    public void updateBounds() {}
}
