/*
 * Lays out the button as a LinearLayout and hands text, icon, colours, drawing and touch feedback
 * to the one AbsButtonHelper it owns. Every constructor ends in the four-argument one, which gives
 * the helper this view and then has it read the attributes. Drawing paints the helper's background
 * under the children. Touches start the press and release animations, and detaching stops
 * animations and callbacks.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The library button: an icon and a title (with optional subtitle) in a horizontal layout, drawn,
 * coloured and animated by its AbsButtonHelper from the VButton attributes.
 */
public class VButton extends LinearLayout {
    public final AbsButtonHelper helper = new AbsButtonHelper();

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // setView comes first, so the helper already holds this view when it applies the
        // attributes.
        helper.setView(this);
        helper.initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setText(CharSequence text) {
        helper.setTitleText(text);
    }

    public CharSequence getText() {
        return helper.titleView.getText();
    }

    public void setIcon(Drawable drawable) {
        helper.setIconDrawable(drawable);
    }

    public int getDrawType() {
        return helper.drawType;
    }

    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }

    public void setTextColor(int color) {
        helper.setTextColorValue(color);
    }

    public int getCurrentTextColor() {
        return helper.textColorCurrent;
    }

    public void setStrokeColor(int color) {
        helper.setStrokeColor(color);
    }

    public void setFillColor(int color) {
        helper.setFillColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super, so the text and icon drawn by the children land on
        // top of it.
        helper.drawBackground(canvas, getWidth(), getHeight());
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Animations run only for an enabled button with animations turned on. The event always
        // goes on to super, so clicks work either way, and CANCEL ends the press just as UP does.
        if (isEnabled() && helper.animEnabled) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                helper.startPressAnim();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                helper.startReleaseAnim();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops running animations and pending callbacks, so none of them reaches the button after
        // it leaves the window.
        helper.cancelAnims();
        helper.removeCallbacks();
    }
}
