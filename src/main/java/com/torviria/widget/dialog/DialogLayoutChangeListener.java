/*
 * Re-splits the dialog's height between the title/content scroll view and the button scroll view
 * each time the dialog background layout changes. It reads and writes shared VController state:
 * the scrollable flags set by the two scroll listeners and the cached originButtonHeight. New
 * heights go through resetButtonScrollViewHeight, which keeps them between minButtonHeight and
 * originButtonHeight. Nothing is resized unless a region can scroll and the button area's natural
 * height reaches minButtonHeight. Each case compares heights with a one-pixel tolerance, then
 * either gives the buttons half of the combined height or moves the gap between the content's
 * scroll range and its height to the other region.
 */
package com.torviria.widget.dialog;

import android.view.View;

import com.torviria.core.utils.BlurLog;

class DialogLayoutChangeListener implements View.OnLayoutChangeListener {
    public final VController controller;

    public DialogLayoutChangeListener(VController controller) {
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View buttonScrollView = controller.bottomScrollView;
        int buttonScrollViewHeight = 0;
        // The bottom view's scroll range is compared with the cached natural height below; 0 is
        // used when there is no bottom view.
        if (buttonScrollView != null) {
            buttonScrollViewHeight = controller.bottomScrollView.getVerticalScrollRange();
        }
        int layoutHeight = bottom - top;
        int oldLayoutHeight = oldBottom - oldTop;
        // The method returns early when the layout keeps its height and top and the button scroll
        // range still equals the cached natural height.
        if (layoutHeight == oldLayoutHeight && top == oldTop
                && controller.originButtonHeight == buttonScrollViewHeight
        ) {
            return;
        }
        BlurLog.d("VDialog/VController", "dialogBackgroundLayout onLayoutChange layoutHeight = " + layoutHeight);
        if (controller.topScrollView == null || controller.bottomScrollView == null)
            return;

        // originButtonHeight starts at -1, so the first pass where both views exist caches the
        // button view's measured height as its natural height.
        if (controller.originButtonHeight <= 0) {
            controller.originButtonHeight = controller.bottomScrollView.getMeasuredHeight();
            BlurLog.d("VDialog/VController", "originButtonHeight = " + controller.originButtonHeight);
        }
        int originButtonScrollViewHeight = controller.originButtonHeight;
        // A button area whose natural height is below minButtonHeight (100dp) is never resized.
        if (originButtonScrollViewHeight < controller.minButtonHeight) {
            return;
        }
        // When neither region can scroll, everything fits and the sizes stay as laid out.
        if (!controller.isTopScrollable && !controller.isBottomScrollable) return;
        int newButtonScrollViewHeight = controller.bottomScrollView.getVerticalScrollRange();
        int titleContentScrollViewHeight = controller.topScrollView.getVerticalScrollRange();
        int titleContentViewHeight = controller.topScrollView.getHeight();
        int buttonViewHeight = controller.bottomScrollView.getHeight();
        int contentViewHeight = titleContentViewHeight + buttonViewHeight;
        int maxHeight;
        if (BlurLog.isDebug) {
            BlurLog.d("VDialog/VController", "updateScrollViewState titleContentRange = " + titleContentScrollViewHeight
                    + ", titleContentHeight = " + titleContentViewHeight + ", buttonHeight = " + buttonViewHeight
                    + ", totalHeight = " + contentViewHeight + ", originButtonHeight = " + controller.originButtonHeight
                    + ", currentBottomHeight = " + newButtonScrollViewHeight
            );
        }
        // The button scroll range no longer matches the cached value, so the cache follows it and
        // the view is first reset to that height, subject to the clamp.
        if (originButtonScrollViewHeight != newButtonScrollViewHeight) {
            controller.originButtonHeight = newButtonScrollViewHeight;
            controller.resetButtonScrollViewHeight(newButtonScrollViewHeight);
        }
        // Only the content scrolls. The buttons may give up space to it, but never drop below half
        // of the combined height of both views.
        if (controller.isTopScrollable && !controller.isBottomScrollable) {
            int topHalfViewHeight = contentViewHeight / 2;

            // If the content view is already taller than the button scroll range (plus one pixel
            // of rounding), the split is left alone.
            if (titleContentViewHeight > newButtonScrollViewHeight + 1) {
                return;
            }

            // Example: views 400 and 600 tall give a half of 500. A content range of 450 and a
            // button range of 700 take the else branch, and the buttons get max(500, 700 - (450 -
            // 400)) = 650 before clamping.
            if (titleContentScrollViewHeight > topHalfViewHeight + 1) {
                controller.resetButtonScrollViewHeight(topHalfViewHeight);
            } else {
                int newScrollViewHeight = Math.max(topHalfViewHeight, newButtonScrollViewHeight - (titleContentScrollViewHeight - titleContentViewHeight));
                controller.resetButtonScrollViewHeight(newScrollViewHeight);
            }
        }

        // Only the buttons scroll. If the content is taller than the natural button height, the
        // buttons get their full natural height.
        if (!controller.isTopScrollable && controller.isBottomScrollable) {
            if (titleContentViewHeight > controller.originButtonHeight + 1) {
                controller.resetButtonScrollViewHeight(controller.originButtonHeight);
            } else {
                // When the content is no taller than the buttons, the buttons grow up to the
                // round-rect layout's max height. They take their natural height if both fit,
                // otherwise the space the content leaves. Example: max 1200, content 300 and
                // natural 1000 give 1200 - 300 = 900.
                if (titleContentViewHeight <= buttonViewHeight + 1) {
                    maxHeight = controller.roundRectLayout.getMaxHeight();
                    if (BlurLog.isDebug) {
                        BlurLog.d("VDialog/VController", "updateScrollViewState maxHeight = " + maxHeight);
                    }
                    // The views already reach the maximum height, so there is no room to grow.
                    if (contentViewHeight >= maxHeight) {
                        return;
                    }
                    if (controller.originButtonHeight + titleContentViewHeight < maxHeight) {
                        controller.resetButtonScrollViewHeight(controller.originButtonHeight);
                    } else {
                        controller.resetButtonScrollViewHeight(maxHeight - titleContentViewHeight);
                    }
                    return;
                }
                // Here the content lies above the current button height but within one pixel of
                // the natural one. The buttons get half, plus the content's range-minus-height gap
                // when that range is at most half plus one.
                int bottomHalfViewHeight = contentViewHeight / 2;
                if (titleContentScrollViewHeight > bottomHalfViewHeight + 1) {
                    controller.resetButtonScrollViewHeight(bottomHalfViewHeight);
                } else {
                    int newScrollViewHeight = bottomHalfViewHeight + (titleContentScrollViewHeight - titleContentViewHeight);
                    controller.resetButtonScrollViewHeight(newScrollViewHeight);
                }
            }
        }

        // Both regions scroll and the buttons get half the combined height, plus the content's
        // range-minus-height gap when the range fits within half plus one. Example: views of 500
        // and 500 give a half of 500, and a range of 480 gives 500 + (480 - 500) = 480.
        if (controller.isTopScrollable && controller.isBottomScrollable) {
            int halfViewHeight = contentViewHeight / 2;
            if (titleContentScrollViewHeight > halfViewHeight + 1) {
                controller.resetButtonScrollViewHeight(halfViewHeight);
            } else {
                int newScrollViewHeight = halfViewHeight + (titleContentScrollViewHeight - titleContentViewHeight);
                controller.resetButtonScrollViewHeight(newScrollViewHeight);
            }
        }
    }
}
