/*
 * Adapts a layout that springs content back after nested scrolling to the androidx nested
 * scrolling parent interfaces. Legacy callbacks forward to the typed ones with type 0, the touch
 * type. Pre-scroll deltas of every type go to the inherited onPreScroll, while unconsumed scroll
 * reaches the parent class only for touch. A nested scroll is accepted only on the layout's own
 * axis, and acceptance stores the target until onStopNestedScroll clears it and, if content is
 * displaced, springs it back to 0. onNestedPreFling chooses between letting the child fling and
 * claiming the fling.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;

import log.SpringKitLog;

public class NestedScrollLayout3 extends NestedScrollLayout implements NestedScrollingParent2, NestedScrollingParent3 {
    public NestedScrollLayout3(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Legacy nested scrolling callbacks forward to the typed variants as touch input.
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, 0);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, 0);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, 0);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // type is ignored, so fling-driven pre-scroll reaches onPreScroll just like touch.
        onPreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(@NonNull View view, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Passes the original type and the shared compat array. The v3 overload therefore forwards
        // this call only when the original type was touch.
        onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, this.mNestedScrollingV2ConsumedCompat);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        super.onNestedScrollAccepted(child, target, axes);
        SpringKitLog.debug("NestedScrollLayout", "onNestedScrollAccepted");
        this.mParentHelper.onNestedScrollAccepted(child, target, axes, type);
        // mNestedScrollingTarget keeps this target until onStopNestedScroll sets it back to null.
        this.mNestedScrollingTarget = target;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        SpringKitLog.debug("NestedScrollLayout", "onStartNestedScroll2");
        boolean accepted = false;
        // Axis bits follow ViewCompat, 2 vertical and 1 horizontal. Orientation 1 accepts only
        // when bit 2 is set, and any other orientation only when bit 1 is set; for example,
        // orientation 1 with axes 1 returns false.
        if (getOrientation() == 1) {
            if ((axes & 2) != 0) {
                accepted = true;
            }
            return accepted;
        }
        if ((axes & 1) != 0) {
            accepted = true;
        }
        return accepted;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        SpringKitLog.appendAndLog(new StringBuilder("onStopNestedScroll, mMoveDistance = "), this.mMoveDistance, "NestedScrollLayout");
        this.mParentHelper.onStopNestedScroll(target, type);
        // Only a nonzero displacement starts a spring; setting mIsOverScrollTriggered makes
        // onNestedPreFling return true while it stays set.
        if (this.mMoveDistance != 0.0f) {
            this.mIsOverScrollTriggered = true;
            if (getOrientation() == 1) {
                // Springs from the displacement truncated to int (37.8 becomes 37) to the rest
                // value 0; postInvalidateOnAnimation below schedules the redraw on the next
                // animation frame.
                this.mScroller.springVertical((int) this.mMoveDistance, 0);
            } else {
                this.mScroller.springHorizontal((int) this.mMoveDistance, 0);
            }
            postInvalidateOnAnimation();
        }
        this.mNestedScrollingTarget = null;
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // Non-touch types are dropped here. super is required: calling the five-argument form on
        // this would re-enter this class's override, go back through the six-argument one and
        // recurse without end.
        if (type == 0) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        // Answers from mParentHelper, the helper that acceptance and stop also call.
        return this.mParentHelper.getNestedScrollAxes();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Delegates unchanged to the parent class, as do onMeasure and onNestedFling below.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        StringBuilder sb = new StringBuilder("onNestedPreFling, velocityX = ");
        sb.append(velocityX);
        sb.append(", velocityY = ");
        sb.append(velocityY);
        sb.append(", moveDistance = ");
        SpringKitLog.appendAndLog(sb, this.mMoveDistance, "NestedScrollLayout");
        // Outside this branch, with content displaced or a spring triggered, true claims the fling
        // so the child does not fling. Inside it, for example with orientation 1, velocityY 2500
        // and bottom overscroll enabled, onPreFling(velocityX, 2500) runs and false leaves the
        // child's fling going.
        if (this.mMoveDistance == 0.0f && !this.mIsOverScrollTriggered) {
            if (getOrientation() == 1) {
                // Negative velocity is checked against the top or left flag, positive against the
                // bottom or right flag. A disabled edge returns false before any fling starts.
                if (!this.mIsTopOverScrollEnabled && velocityY < 0.0f) {
                    return false;
                }
                if (!this.mIsBottomOverScrollEnabled && velocityY > 0.0f) {
                    return false;
                }
            } else {
                if (!this.mIsLeftOverScrollEnabled && velocityX < 0.0f) {
                    return false;
                }
                if (!this.mIsRightOverScrollEnabled && velocityX > 0.0f) {
                    return false;
                }
            }
            onPreFling(velocityX, velocityY);
            return false;
        }
        return true;
    }

    public NestedScrollLayout3(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
