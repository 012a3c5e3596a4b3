/*
 * On start and end, makes the helper's root view clickable only while no fade animator runs. At
 * the end it also hides the view as GONE and clears the helper's queued accessibility messages.
 */
package com.torviria.widget.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutAnimatorListener extends AnimatorListenerAdapter {
    public final AbsButtonHelper helper;
    public FadeOutAnimatorListener(AbsButtonHelper helper) {
        this.helper = helper;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        helper.rootView.setClickable(!helper.isAnimRunning());
        helper.rootView.setVisibility(View.GONE);
        helper.removeCallbacks();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        helper.rootView.setClickable(!helper.isAnimRunning());
    }
}
