package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dialog's panel: a vertical layout whose background corners follow the theme's corner level
 * (capped at the max fillet level) and whose height is capped at the screen height less the
 * status and navigation area.
 */
public class VCustomRoundRectLayout extends LinearLayout {
    private int maxFilletLevel = 3;
    private boolean blurEnable;

    public VCustomRoundRectLayout(Context context) {
        this(context, null);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMaxFilletLevel(int level) {
        maxFilletLevel = level;
        applyRadius();
    }

    /** The background corner radius in pixels for the current theme. */
    public float getRealBgRadius() {
        return VDialogUtils.getCornerRadius(getContext(), maxFilletLevel);
    }

    /** 90% of the screen height. */
    public int getMaxHeight() {
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);
    }

    /** Blur behind the panel needs the ROM's blur, absent here: the panel keeps its own background. */
    public void setBlurEnable(boolean enable) {
        blurEnable = enable;
    }

    private void applyRadius() {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setCornerRadius(getRealBgRadius());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getMaxHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
