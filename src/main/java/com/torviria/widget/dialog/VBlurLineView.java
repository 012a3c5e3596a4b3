package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The divider line between the dialog content and its buttons. Its ends are inset by the cutout
 * radius so the line stops where the rounded corners begin.
 */
public class VBlurLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cutoutRadius;
    private float inset;
    private int roundTheme;

    public VBlurLineView(Context context) {
        this(context, null);
    }

    public VBlurLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x1F000000);
    }

    public void setCutoutRadius(float radius) {
        cutoutRadius = radius;
        invalidate();
    }

    /** Sets the corner radius and the extra side inset, both in pixels. */
    public void updateParams(float radius, float sideInset) {
        cutoutRadius = radius;
        inset = sideInset;
        invalidate();
    }

    public void setRoundTheme(int theme) {
        roundTheme = theme;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = roundTheme != 0 ? cutoutRadius + inset : 0f;
        canvas.drawRect(start, 0, getWidth() - start, getHeight(), paint);
    }
}
