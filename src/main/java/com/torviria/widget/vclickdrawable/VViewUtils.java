/*
 * Runs a press-and-release feedback animation on a view, scaling it, fading it, or both. The touch
 * listener reads its settings and two ValueAnimators from the view's tags. It starts a 200 ms
 * press animation on ACTION_DOWN and hands ACTION_UP and ACTION_CANCEL to startReleaseAnimation,
 * which animates back to scale 1 and alpha 1. Because the animators live in tags, each view keeps
 * its own pair across touches, while one listener instance can serve many views. Each phase
 * cancels the other phase's animator and starts from its current values, so a quick tap does not
 * make the view jump.
 */
package com.torviria.widget.vclickdrawable;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.torviria.core.R;

/**
 * @description: 工具类
 */
public class VViewUtils {
    /**
     * Shared by every view and both animators; set to false the first time setTransitionAlpha
     * throws NoSuchMethodError, after which all alpha updates go straight to setAlpha.
     */
    public static boolean transitionAlphaSupported = true;
    /**
     * Easing curve set only on animators this class creates; an animator already found in a tag is
     * reused with whatever interpolator it has.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);

    static {
        new PathInterpolator(0.33F, 0.1F, 0.67F, 1.0F);
    }


    // 执行按压动画
    // animType : 0 禁用，1 scale，2 Alpha, 3 scale+Alpha;
    public static class ViewOnTouchAnimationListener implements View.OnTouchListener {
        /**
         * Returns false for every event, so the view's own press and click handling still runs and
         * this listener only adds the visual effect.
         */
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            View targetView = v;
            MotionEvent motionEvent = event;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only enabled, clickable views get a press animation; for any other view,
                    // ACTION_DOWN does nothing here.
                    if (targetView != null && targetView.isEnabled() && targetView.isClickable()) {
                        ValueAnimator downAnimator = null;
                        ValueAnimator upAnimator = null;
                        // Defaults used when a tag is missing or of the wrong type: alpha-only
                        // feedback fading to 0.3, with scale 0.9 if scaling is turned on. Start
                        // values of 1 assume the view is at rest.
                        int animType = 2;
                        float scale = 0.9F;
                        float alpha = 0.3F;
                        float startScaleX = 1f;
                        float startScaleY = 1f;
                        float startAlpha = 1f;
                        // A tag holding the wrong type, say a Double where a Float is expected,
                        // fails the instanceof check below and the default is kept.
                        Object down = VViewUtils.getTagValue(R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, targetView);
                        Object up = VViewUtils.getTagValue(R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, targetView);
                        Object type = VViewUtils.getTagValue(R.id.torviria_vcore_viewtouchlistener_animType_rom14, targetView);
                        Object tagScale = VViewUtils.getTagValue(R.id.torviria_vcore_viewtouchlistener_scale_rom14, targetView);
                        Object tagAlpha = VViewUtils.getTagValue(R.id.torviria_vcore_viewtouchlistener_alpha_rom14, targetView);
                        if (down instanceof ValueAnimator) {
                            downAnimator = (ValueAnimator) down;
                        }
                        if (up instanceof ValueAnimator) {
                            upAnimator = (ValueAnimator) up;
                        }
                        if (type instanceof Integer) {
                            animType = (Integer) type;
                        }
                        if (tagScale instanceof Float) {
                            scale = (Float) tagScale;
                        }
                        if (tagAlpha instanceof Float) {
                            alpha = (Float) tagAlpha;
                        }

                        // Clearing the old listeners before one is added below leaves exactly one
                        // update listener, built with this press's animType; without this, every
                        // press would stack another listener.
                        if (downAnimator != null) {
                            if (downAnimator.isRunning()) {
                                downAnimator.cancel();
                            }
                            downAnimator.removeAllUpdateListeners();
                            downAnimator.removeAllListeners();
                        }
                        if (upAnimator!=null){
                            if (upAnimator.isRunning()) {
                                // If the release is still running, the press starts from its
                                // current values. For example, alpha 0.65 halfway back animates
                                // from 0.65 down to 0.3 instead of jumping to 1 first.
                                startScaleX = (float) upAnimator.getAnimatedValue("scaleX");
                                startScaleY = (float) upAnimator.getAnimatedValue("scaleY");
                                startAlpha = (float) upAnimator.getAnimatedValue("alpha");
                                upAnimator.cancel();
                            }
                            upAnimator.removeAllUpdateListeners();
                            upAnimator.removeAllListeners();
                        }

                        // The first press on a view creates the animator and stores it in the tag,
                        // so later touches and startReleaseAnimation find it there.
                        if (downAnimator == null) {
                            downAnimator = new ValueAnimator();
                            downAnimator.setInterpolator(interpolator);
                            if (targetView != null) {
                                targetView.setTag(R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, downAnimator);
                            }
                        }
                        downAnimator.setDuration(200);
                        final Float endScaleX = scale;
                        final Float endScaleY = scale;
                        final Float endAlpha = alpha;
                        {
                            // Copied into locals so the anonymous listener captures this press's
                            // values.
                            int capturedType = animType;
                            View view = targetView;
                            downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(ValueAnimator animation) {
                                    // animType is a bit mask: bit 1 scales and bit 2 fades, so 3
                                    // does both, and 0 applies nothing even though the animator
                                    // still runs.
                                    if ((capturedType & 1) != 0) {
                                        // The pivot is re-centred on every frame from the current
                                        // size; an odd width such as 201 gives a pivot of 100.
                                        view.setPivotX((float) (view.getWidth() >> 1));
                                        view.setPivotY((float) (view.getHeight() >> 1));
                                        view.setScaleX((float) animation.getAnimatedValue("scaleX"));
                                        view.setScaleY((float) animation.getAnimatedValue("scaleY"));
                                    }

                                    if ((capturedType & 2) != 0) {
                                        float animatedValue = (float) animation.getAnimatedValue("alpha");
                                        if (view != null) {
                                            // fall back to setAlpha when setTransitionAlpha is missing
                                            if (transitionAlphaSupported) {
                                                try {
                                                    view.setTransitionAlpha(animatedValue);
                                                    // Alpha is the last property handled, so returning
                                                    // here skips only the setAlpha fallback.
                                                    return;
                                                } catch (NoSuchMethodError e) {
                                                    transitionAlphaSupported = false;
                                                }
                                            }
                                            view.setAlpha(animatedValue);
                                        }
                                    }
                                }
                            });
                        }
                        // All three properties are animated even when the mask ignores some, so
                        // the release phase can read any of them by name.
                        downAnimator.setValues(PropertyValuesHolder.ofFloat("scaleX", startScaleX, endScaleX),
                                PropertyValuesHolder.ofFloat("scaleY", startScaleY, endScaleY),
                                PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha));
                        downAnimator.start();
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    View view = targetView;
                    if (new Rect(0, 0, view.getWidth(), view.getHeight()).contains(Math.round(x), Math.round(y))) {
                        //在范围内
                    }
                    // The release runs whether the finger lifts inside or outside the view's
                    // bounds.
                    startReleaseAnimation(targetView);
                }
                break;
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture must restore the view too, or it would stay in its
                    // pressed state.
                    startReleaseAnimation(targetView);
                }
                break;
            }
            return false;
        }
    }

    /**
     * Animates the view back to scale 1 and alpha 1, starting from wherever the press left it. The
     * duration is the tagged Integer, or 250 ms, for an enabled and clickable view, and 0
     * otherwise. A view disabled while pressed therefore snaps straight back to rest.
     */
    public static void startReleaseAnimation(View targetView) {
        int duration = 0;
        if (targetView != null && targetView.isEnabled() && targetView.isClickable()) {
            Object time = getTagValue(R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14, targetView);
            if (time instanceof Integer) {
                duration = (int) time;
            } else {
                duration = 250;
            }
        }

        ValueAnimator downAnimator = null;
        ValueAnimator upAnimator = null;
        int animType = 2;
        float scale = 0.9F;
        float alpha = 0.3F;
        float startScaleX;
        float startScaleY;
        float startAlpha;
        Object down = getTagValue(R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, targetView);
        Object up = getTagValue(R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, targetView);
        Object type = getTagValue(R.id.torviria_vcore_viewtouchlistener_animType_rom14, targetView);
        Object tagScale = getTagValue(R.id.torviria_vcore_viewtouchlistener_scale_rom14, targetView);
        Object tagAlpha = getTagValue(R.id.torviria_vcore_viewtouchlistener_alpha_rom14, targetView);

        if (down instanceof ValueAnimator) {
            downAnimator = (ValueAnimator) down;
        }
        if (up instanceof ValueAnimator) {
            upAnimator = (ValueAnimator) up;
        }
        if (type instanceof Integer) {
            animType = (Integer) type;
        }
        if (tagScale instanceof Float) {
            scale = (Float) tagScale;
        }
        if (tagAlpha instanceof Float) {
            alpha = (Float) tagAlpha;
        }
        // When no press is running, the release starts from the pressed end state, e.g. scale 0.9
        // and alpha 0.3, and rises to 1.
        startScaleX = scale;
        startScaleY = scale;
        startAlpha = alpha;

        //释放动画逻辑
        if (downAnimator != null) {
            if (downAnimator.isRunning()) {
                // A press still in progress is reversed from its current point; scale 0.95, for
                // example, returns to 1 over the full release duration.
                startScaleX = (float) downAnimator.getAnimatedValue("scaleX");
                startScaleY = (float) downAnimator.getAnimatedValue("scaleY");
                startAlpha = (float) downAnimator.getAnimatedValue("alpha");
                downAnimator.cancel();
            }
            downAnimator.removeAllUpdateListeners();
            downAnimator.removeAllListeners();
        }
        if (upAnimator != null) {
            if (upAnimator.isRunning()) {
                upAnimator.cancel();
            }
            upAnimator.removeAllUpdateListeners();
            upAnimator.removeAllListeners();
        }


        // Created on the first release and stored in the view's tag, where the next press reads
        // its running values.
        if (upAnimator == null) {
            upAnimator = new ValueAnimator();
            upAnimator.setInterpolator(interpolator);
            if (targetView != null) {
                targetView.setTag(R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, upAnimator);
            }
        }
        upAnimator.setDuration(duration);
        upAnimator.removeAllUpdateListeners();

        // The release always ends at the rest state of 1, whatever scale and alpha were configured
        // for the press.
        final Float endScaleX = 1f;
        final Float endScaleY = 1f;
        final Float endAlpha = 1f;
        {
            int capturedType = animType;
            View view = targetView;
            upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    if ((capturedType & 1) != 0) {
                        view.setPivotX((float) (view.getWidth() >> 1));
                        view.setPivotY((float) (view.getHeight() >> 1));
                        view.setScaleX((float) animation.getAnimatedValue("scaleX"));
                        view.setScaleY((float) animation.getAnimatedValue("scaleY"));
                    }

                    if ((capturedType & 2) != 0) {
                        float animatedValue = (float) animation.getAnimatedValue("alpha");
                        if (view != null) {
                            // fall back to setAlpha when setTransitionAlpha is missing
                            if (transitionAlphaSupported) {
                                try {
                                    view.setTransitionAlpha(animatedValue);
                                    return;
                                } catch (NoSuchMethodError e) {
                                    transitionAlphaSupported = false;
                                }
                            }
                            view.setAlpha(animatedValue);
                        }
                    }
                }
            });
        }
        upAnimator.setValues(PropertyValuesHolder.ofFloat("scaleX", startScaleX, endScaleX),
                PropertyValuesHolder.ofFloat("scaleY", startScaleY, endScaleY),
                PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha));
        upAnimator.start();
    }

    /**
     * Null-safe tag lookup: a null view yields null, which fails every instanceof check, so
     * callers keep their defaults.
     */
    public static Object getTagValue(int id, View view) {
        if (view == null) return null;
        return view.getTag(id);
    }
}
