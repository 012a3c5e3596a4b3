/*
 * Ends a spring slide: when the animation finishes, even if it was canceled, it cancels the
 * helper's dialog and, if window parameters exist, writes the helper's endY and endDimAmount into
 * them and reapplies them.
 */
package com.torviria.widget.dialog;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Desc : 监听弹簧动画结束事件
 */
class SlideEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final VDialogSlideHelper helper;

    public SlideEndListener(VDialogSlideHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        // 动画结束后，取消 dialog 自身即可
        helper.dialog.cancel();
        if (null != helper.windowParams) {
            helper.windowParams.y = helper.endY;
            helper.windowParams.dimAmount = helper.endDimAmount;
            helper.window.setAttributes(helper.windowParams);
        }
    }
}
