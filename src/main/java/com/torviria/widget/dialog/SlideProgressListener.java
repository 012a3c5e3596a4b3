package com.torviria.widget.dialog;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Desc : 监听弹簧动画进度
 */
class SlideProgressListener implements DynamicAnimation.OnAnimationUpdateListener {

    public final VDialogSlideHelper helper;
    /**
     * 起始 dialog 顶部 y 坐标
     */
    public final int startY;
    /**
     * 结束 dialog 顶部 y 坐标
     */
    public final int endY;
    /* 动画开始时 dialog 背景灰度的透明度 */
    public final float startDimAmount;
    /* 动画结束时 dialog 背景灰度的透明度 */
    public final float endDimAmount;

    /**
     * The end dim amount is always 0, so the dim fades out as the dialog moves towards endY.
     */
    public SlideProgressListener(VDialogSlideHelper helper, float startDimAmount , int startY,
                                 int endY) {
        this.helper = helper;
        this.startDimAmount = startDimAmount;
        this.endDimAmount = 0f;
        this.startY = startY;
        this.endY = endY;
    }
    @Override
    public final void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        // Dim is interpolated linearly with position. For example, start dim 0.6, startY 0, endY
        // 1000 and value 500 give 0.6 - 0.6 * 0.5 = 0.3.
        float amount = startDimAmount - (startDimAmount - endDimAmount) * (startY - value) / (startY - endY);
        // 主动更新 dialog 在屏幕上的 y 坐标及 透明度
        if (null != helper.windowParams) {
            helper.windowParams.y = (int) value;
            helper.windowParams.dimAmount = amount;
            helper.window.setAttributes(helper.windowParams);
        }
    }
}
