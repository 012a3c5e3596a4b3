/*
 * Button that draws its own rounded outline, and optionally a filled rounded background, and
 * animates a press. Touch down runs a 200 ms animation that drives a shared progress value from 0
 * to 1, and release or cancel runs a 250 ms one back toward 0. Each frame stores the value in
 * curProcess and calls computeParas, which narrows the outline stroke from its maximum to its
 * minimum width and scales the view about its centre using the target scale set in onLayout.
 * onDraw paints the shapes inside the padding before the button text.
 */
package com.vivo.familycare.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import com.vivo.common.util.FCWLogUtil;
import com.vivo.familycare.widget.ResourceIds;

import util.Lerp;

public class AnimRoundRectButton extends AppCompatButton {

    private static final int DOWN_DURATION = 200;
    private static final int UP_DURATION = 250;
    public static final PathInterpolator sPathInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);

    private float curLineWidth;
    /**
     * Set once in init from a ROM version read by reflection; when true, the press animation runs
     * even if enableAnim is false.
     */
    private boolean isOS2_0style = true;
    private float lineMinWidth;
    private float lineMaxWidth;
    private float density;
    private boolean showLineBg = true;
    private boolean showRoundRectBg = false;
    private float curScale = 1.0f;
    private int bgLineColor = 0xff579cf8;
    private int bgColor = 0x0A000000;

    private float cornerRadius;
    private ValueAnimator down_animator = ValueAnimator.ofFloat(0.0F, 1.0F);
    private ValueAnimator up_animator = ValueAnimator.ofFloat(1.0F, 0.0F);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Press progress shared by both animators: 0 is released and 1 is fully pressed, and each
     * reverse animation starts from it.
     */
    private float curProcess = 0.0f;
    private ValueAnimator.AnimatorUpdateListener listener = new ButtonAnimListener();
    /**
     * Scale used at full press; onLayout sets it to 0.9 or 0.95, and it stays 1 until the first
     * layout.
     */
    private float scale = 1.0f;
    private boolean enableAnim = true;

    /**
     * Maps curProcess to stroke width and scale; with density 3 (max 9 px, min 6 px), a progress
     * of 0.5 gives a 7.5 px stroke. The pivot is reset to the centre on every call so the view
     * scales toward its middle even after a resize, and invalidate makes onDraw repaint with the
     * new stroke.
     */
    private void computeParas() {
        curLineWidth = lineMaxWidth - (lineMaxWidth - lineMinWidth) * curProcess;
        curScale = Lerp.interpolate(1.0f, scale, 1.0f - curProcess, scale);
        setPivotX(getWidth()/2);
        setPivotY(getHeight()/2);
        setScaleX(curScale);
        setScaleY(curScale);
        invalidate();
    }

    public AnimRoundRectButton(Context context) {
        super(context);
        init(null);
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 获取禁用后颜色
     */
    private int getDisableColor(int color, float disabledAlpha) {
        // Scales only the alpha byte and keeps RGB; for example, 0xff579cf8 at 0.3 gets alpha
        // (int)(255*0.3) = 76, giving 0x4c579cf8.
        int alpha = (int) (Color.alpha(color) * disabledAlpha);
        int rgb = 0x00ffffff & color;
        return (alpha << 24) | (rgb);
    }

    private void init(AttributeSet attrs) {
        float os2Version = 13.0f;
        try {
            // If the class or method is absent or the call fails, the exception is swallowed and
            // the 13.0 default keeps the newer style on.
            Class c = Class.forName("android.os.FtBuild");
            os2Version = (float)c.getMethod("getRomVersion").invoke(null);
        } catch (Exception e) {}
        isOS2_0style = os2Version >= 13.0f;
        density = getContext().getResources().getDisplayMetrics().density;
        // Defaults computed before the attributes are read; the padding at the end of init is
        // taken from this value.
        curLineWidth = lineMaxWidth = density * 3;
        lineMinWidth = density * 2;
        paint.setColor(bgLineColor);
        down_animator.setDuration(DOWN_DURATION);
        down_animator.setInterpolator(sPathInterpolator);
        down_animator.addUpdateListener(listener);
        up_animator.setDuration(UP_DURATION);
        up_animator.setInterpolator(sPathInterpolator);
        up_animator.addUpdateListener(listener);
        // Removes the framework background so only the shapes drawn in onDraw show.
        setBackground(null);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.styleable.AnimRoundRectButton);
        try {
            enableAnim = typedArray.getBoolean(ResourceIds.styleable.AnimRoundRectButton_enable_Anim, true);
            bgColor = typedArray.getColor(ResourceIds.styleable.AnimRoundRectButton_bg_color,getContext().getResources().getColor(ResourceIds.color.anim_round_rect_button_background));
            bgLineColor = typedArray.getColor(ResourceIds.styleable.AnimRoundRectButton_line_color, 0xff579cf8);
            lineMaxWidth = typedArray.getDimensionPixelSize(ResourceIds.styleable.AnimRoundRectButton_line_max_width, (int)(density * 3));
            lineMinWidth = typedArray.getDimensionPixelSize(ResourceIds.styleable.AnimRoundRectButton_line_min_width, (int)(density * 2));
            showLineBg = typedArray.getBoolean(ResourceIds.styleable.AnimRoundRectButton_show_line, true);
            showRoundRectBg = typedArray.getBoolean(ResourceIds.styleable.AnimRoundRectButton_show_round_rect_bg, false);
        } finally {
            // A TypedArray must be recycled even when reading throws, hence the finally block.
            typedArray.recycle();
        }
        // Equal padding on all sides, here density*3 (9 px at density 3), leaves room for the
        // stroke, which is centred on the padded rectangle's edge and extends half its width
        // outward.
        setPadding((int)curLineWidth, (int)curLineWidth, (int)curLineWidth, (int)curLineWidth);
    }

    //下压动画 进入state press
    public void do_down_anim() {
        // Cancels the release animation first so the two animators never both write curProcess.
        if (up_animator != null && up_animator.isRunning()) {
            up_animator.cancel();
        }
        if (down_animator != null) {
            // Starting at fraction curProcess resumes from the current depth instead of jumping
            // back to 0 when a release is interrupted.
            down_animator.setCurrentFraction(curProcess);
            down_animator.start();
        }
    }

    //上移动画 进入normal
    public void do_up_anim() {
        if (down_animator != null && down_animator.isRunning()) {
            down_animator.cancel();
        }
        if (up_animator != null) {
            // The up animator runs from 1 to 0, so its fraction is the complement; for example,
            // curProcess 0.3 starts it at fraction 0.7.
            up_animator.setCurrentFraction(1.0f - curProcess);
            up_animator.start();
        }
    }

    public class ButtonAnimListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            curProcess = (float) valueAnimator.getAnimatedValue();
            computeParas();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the content height gives pill-shaped ends; the arithmetic is integer, so for 100 px
        // height with 9 px padding on each side the radius is (100-18)/2 = 41.
        cornerRadius = ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        // Narrow buttons shrink more: on a 1080 px wide screen the threshold is 723.6 px, so 600
        // px of content gets 0.9 and 800 px gets 0.95.
        scale = (getWidth() - getPaddingStart() - getPaddingEnd()) < (getResources().getDisplayMetrics().widthPixels * 0.67f) ? 0.9f : 0.95f;
        FCWLogUtil.INSTANCE.d("AnimRoundRectButton","onLayout scale : " + scale + "left : " + left + " top :" + top + " height : " + getHeight() + "width : " + getWidth());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The fill is drawn before the outline so the stroke lies on top, and both come before
        // super.onDraw so the text stays above them; a disabled button uses 30% of each colour's
        // alpha.
        if (showRoundRectBg) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(isEnabled() ? bgColor : getDisableColor(bgColor, .3f));
            canvas.drawRoundRect(getPaddingStart(), getPaddingTop(), getWidth() - getPaddingEnd(), getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, paint);
        }
        if (showLineBg) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(isEnabled() ? bgLineColor : getDisableColor(bgLineColor, 0.3f));
            paint.setStrokeWidth(curLineWidth);
            canvas.drawRoundRect(getPaddingStart(), getPaddingTop(), getWidth() - getPaddingEnd(), getHeight() - getPaddingBottom(), cornerRadius, cornerRadius, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The animation runs only for enabled buttons, and with the newer style it runs
                // regardless of enableAnim.
                if (isEnabled() && (isOS2_0style || enableAnim)) {
                    do_down_anim();
                }
                break;
            // Cancel is handled like up, so a gesture taken away by a parent still returns the
            // button to normal.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isEnabled() && (isOS2_0style || enableAnim)) {
                    do_up_anim();
                }
                break;
        }
        // The event is always passed on, so click handling and the return value come from the
        // superclass.
        return super.onTouchEvent(event);
    }
    public boolean isShowRoundRectBg() {
        return showRoundRectBg;
    }
    public void setShowRoundRectBg(boolean showRoundRectBg) {
        this.showRoundRectBg = showRoundRectBg;
        // The flag is read in onDraw; computeParas here serves to trigger the redraw.
        computeParas();
    }

    public void setShowLineBg(boolean showLineBg) {
        this.showLineBg = showLineBg;
        computeParas();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        computeParas();
    }

    public int getBgLineColor() {
        return bgLineColor;
    }

    public void setBgLineColor(int color) {
        this.bgLineColor = color;
        computeParas();
    }

    public float getLineMaxWidth() {
        return lineMaxWidth;
    }

    public float getLineMinWidth() {
        return lineMinWidth;
    }

    public void setLineMinWidth(float lineMinWidth) {
        this.lineMinWidth = lineMinWidth;
        computeParas();
    }

    public void setLineMaxWidth(float lineMaxWidth) {
        this.lineMaxWidth = lineMaxWidth;
        computeParas();
    }

    /**
     * Takes effect from the next touch; nothing is redrawn.
     */
    public void enableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }
}
