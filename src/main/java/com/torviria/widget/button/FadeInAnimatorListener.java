/*
 * Keeps the helper's root view in step with an animation. On start it makes the view visible, and
 * on both start and end it allows clicks only while no fade animator runs. At the end it also
 * sends a hover-enter accessibility event.
 */
package com.torviria.widget.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class FadeInAnimatorListener extends AnimatorListenerAdapter {
    public final AbsButtonHelper helper;
    public FadeInAnimatorListener(AbsButtonHelper helper) {
        this.helper = helper;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        helper.rootView.setClickable(!helper.isAnimRunning());
        helper.rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        helper.rootView.setVisibility(View.VISIBLE);
        helper.rootView.setClickable(!helper.isAnimRunning());
    }
}
