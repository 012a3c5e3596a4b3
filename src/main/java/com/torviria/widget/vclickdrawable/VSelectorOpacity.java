/*
 * Holds one animated alpha value for VListItemSelectorDrawable and paints the owner's bounds with
 * it. ObjectAnimators drive the OPACITY property, whose setter stores the alpha and invalidates
 * the owner, so each animation frame triggers a redraw. configureAnimator picks the duration and
 * curve for enter and exit fades, and animators tracks the fades started on this layer.
 * endListener, attached only to exit fades, marks the layer finished so the owner drops it on its
 * next draw.
 */
package com.torviria.widget.vclickdrawable;

import android.util.IntProperty;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.BlurLog;
import com.torviria.core.utils.RoundRectPathUtils;

import java.util.ArrayList;

public class VSelectorOpacity extends VSelectorComponent {
    public static final PathInterpolator ENTER_INTERPOLATOR;
    public static final PathInterpolator EXIT_INTERPOLATOR;
    /**
     * Sets finished and prunes stopped animators when an exit fade ends.
     */
    public final AnimatorListenerAdapter endListener;

    /**
     * 进入动画插值器曲线
     */
    public PathInterpolator enterInterpolator;
    /**
     * 进入动画时长
     */
    public int enterDuration;
    /**
     * 退出动画插值器曲线
     */
    public PathInterpolator exitInterpolator;
    /**
     * 退出动画时长
     */
    public int exitDuration;
    /**
     * 动效类型
     */
    public int customType;

    /**
     * Casts its target without checking, so it must only animate VSelectorOpacity objects.
     */
    public static final IntProperty<VSelectorOpacity> OPACITY = new IntProperty("opacity") {
        @Override
        public void setValue(Object object, int value) {
            final VSelectorOpacity component = (VSelectorOpacity) object;
            component.alpha = value;
            component.owner.invalidate();
        }

        @Override
        public Object get(Object object) {
            final VSelectorOpacity component = (VSelectorOpacity) object;
            return component.alpha;
        }
    };

    public int alpha;
    public final ArrayList<Animator> animators;

    public VSelectorOpacity(VListItemSelectorDrawable owner) {
        this.owner = owner;
        alpha = 0;
        // All three defaults are 0, which makes configureAnimator fall back to 60 ms enter and 300
        // ms exit durations.
        enterDuration = ENTER_DURATION;
        exitDuration = EXIT_DURATION;
        customType = CUSTOM_TYPE;
        animators = new ArrayList<Animator>();
        endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator speedAnimator) {
                finished = true;
                removeFinishedAnimators();
            }
        };
    }

    /**
     * Precedence is customType first, then customDuration, then the defaults; mode true means an
     * enter fade. Type 1 gives 60 or 300 ms by mode, and type 2 gives 150 ms either way. Any other
     * positive type only logs and leaves the animator's duration unchanged. Type 0 with
     * customDuration 200 gives 200 ms.
     */
    public static void configureAnimator(ObjectAnimator animator, int customType, int customDuration, PathInterpolator customInterpolator, boolean mode) {
        BlurLog.logInfo("VivoSelectorOpacity", "customType = " + customType + ";customDuration = " + customDuration + ";mode = " + mode);
        if (customType > 0) {//传递模块定制的type
            switch (customType) {
                case 1:
                    if (mode) {
                        animator.setDuration(60);
                    } else {
                        animator.setDuration(300);
                    }

                    break;
                case 2:
                    animator.setDuration(150);
                    break;
                default:
                    BlurLog.logInfo("VivoSelectorOpacity", "\u6a21\u5757type\u4f20\u53c2\u9519\u8bef");
            }
        } else if (customDuration > 0) {
            animator.setDuration(customDuration);
        } else {
            if (mode) {
                animator.setDuration(60);
            } else {
                animator.setDuration(300);
            }
        }

        // A custom curve takes precedence over both built-in ones, which share the same control
        // points.
        if (customInterpolator != null) {
            BlurLog.logInfo("VivoSelectorOpacity", "customInterpolator");
            animator.setInterpolator(customInterpolator);
        } else {
            if (mode) {
                animator.setInterpolator(ENTER_INTERPOLATOR);
            } else {
                animator.setInterpolator(EXIT_INTERPOLATOR);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Stopped animators are pruned on each draw so the list does not keep finished ones.
        removeFinishedAnimators();

        // Replaces the alpha of the color that the owner just set on the shared paint.
        paint.setAlpha(alpha);
        final Rect bounds = owner.getBounds();
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void drawShape(int cornerType, Canvas canvas, Paint paint) {
        removeFinishedAnimators();

        paint.setAlpha(alpha);
        final Rect bounds = owner.getBounds();
        // Corner flags by type: 1 sets all four, 2 sets the first two, 3 sets the last two and any
        // other value sets none; the radius argument is 0 in every case.
        RectF mBackgroundRect = new RectF(bounds);
        Path path;
        if (cornerType == 1) {
            path = RoundRectPathUtils.createRoundRectPath(mBackgroundRect.left, mBackgroundRect.top,
                    mBackgroundRect.right, mBackgroundRect.bottom, 0, true, true, true, true);
        } else if (cornerType == 2) {
            path = RoundRectPathUtils.createRoundRectPath(mBackgroundRect.left, mBackgroundRect.top,
                    mBackgroundRect.right, mBackgroundRect.bottom, 0, true, true, false, false);
        } else if (cornerType == 3) {
            path = RoundRectPathUtils.createRoundRectPath(mBackgroundRect.left, mBackgroundRect.top,
                    mBackgroundRect.right, mBackgroundRect.bottom, 0, false, false, true, true);
        } else {
            path = RoundRectPathUtils.createRoundRectPath(mBackgroundRect.left, mBackgroundRect.top,
                    mBackgroundRect.right, mBackgroundRect.bottom, 0, false, false, false, false);
        }
        BlurLog.logMessage("path " + path);
        canvas.drawPath(path, paint);
    }

    @Override
    public void cancel() {
        final ArrayList<Animator> animators = this.animators;
        // Ending an animator may remove entries from the list, so re-read its size.
        for (int i = 0; i < animators.size(); i++) {
            animators.get(i).end();
        }
        animators.clear();
    }

    @Override
    public void updateBounds() {
        // Bounds are read from the owner at draw time, so a redraw is all a bounds change needs.
        owner.invalidate();
    }

    public void removeFinishedAnimators() {
        final ArrayList<Animator> animators = this.animators;
        if (animators.isEmpty()) {
            // No animations to prune.
            return;
        }
        // Walks backwards so that removing an entry does not shift the ones not yet checked.
        for (int i = animators.size() - 1; i >= 0; i--) {
            if (!animators.get(i).isRunning()) {
                animators.remove(i);
            }
        }
    }

    private static final int ENTER_DURATION = 0;
    private static final int EXIT_DURATION = 0;
    private static final int CUSTOM_TYPE = 0;

    static {
        ENTER_INTERPOLATOR = new PathInterpolator((float) (0.33D), (float) (0.0D), (float) (0.67D), (float) (1.0D));
        EXIT_INTERPOLATOR = new PathInterpolator((float) (0.33D), (float) (0.0D), (float) (0.67D), (float) (1.0D));
    }
}
