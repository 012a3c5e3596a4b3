/*
 * Copies the animator's alpha property value onto the helper's root view on every frame, so the
 * view's opacity follows the animation.
 */
package com.torviria.widget.button;

import android.animation.ValueAnimator;

class FadeOutAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AbsButtonHelper helper;
    public FadeOutAlphaUpdateListener(AbsButtonHelper helper) {
        this.helper = helper;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        helper.rootView.setAlpha((float) animation.getAnimatedValue("alpha"));
    }
}
