/*
 * Turns a RecyclerView fling into a smooth scroll that ends with an item snapped to the centre.
 * attachToRecyclerView registers the helper as the list's fling listener and adds a scroll
 * listener. onFling estimates how far the fling would travel and turns that into a target position
 * near the item LinearSnapHelper finds as centred. It then starts a LinearSmoothScroller, which
 * uses LinearSnapHelper's snap distance to align the target once it is laid out. The scroll
 * listener just logs when a scroll that actually moved the list comes to rest.
 */
package com.vivo.springkit.snap;

import log.SpringKitLog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a list to an item on a fling: the item the fling would bring to the centre is scrolled
 * there. Attach it with attachToRecyclerView.
 */
public class FlingSnapHelper extends RecyclerView.OnFlingListener {
    /**
     * Sets the smooth-scroll speed: calculateSpeedPerPixel divides it by densityDpi, so at 400 dpi
     * each pixel takes 0.25 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;
    /* finds the target item and its distance to the centre */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final RecyclerView.OnScrollListener scrollListener;
    private RecyclerView recyclerView;

    public FlingSnapHelper() {
        scrollListener = new RecyclerView.OnScrollListener() {
            // Set by onScrolled when any pixel moved, so the idle log below is written once per
            // real scroll and not on every change to idle.
            public boolean hasScrolled = false;

            @Override
            public final void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE.
                if ((newState == 0) && hasScrolled) {
                    hasScrolled = false;
                    if (rv.getLayoutManager() != null) {
                        FlingSnapHelper.this.getClass();
                        SpringKitLog.info("FlingSnapHelper", "mAllowSnapToTarget = false");
                    } else {
                        SpringKitLog.info("FlingSnapHelper", "LayoutManager == null");
                    }
                    SpringKitLog.debug("FlingSnapHelper", "fling end");
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dX, int dY) {
                if ((dX != 0) || (dY != 0)) {
                    hasScrolled = true;
                }
            }
        };
    }

    public void attachToRecyclerView(RecyclerView view) {
        // Attaching the same list again does nothing, so its listeners are not added twice.
        if (recyclerView == view) {
            return;
        }
        // Detach from the previous list first, so it no longer reports flings or scrolls here;
        // passing null only detaches.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.setOnFlingListener(null);
        }
        recyclerView = view;
        if (view != null) {
            view.addOnScrollListener(scrollListener);
            view.setOnFlingListener(this);
        }
    }

    /**
     * A fling faster than the list's minimum fling velocity scrolls to its target item and is
     * consumed; a slow fling, or a list with no layout manager or adapter, is left to the list.
     */
    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        SpringKitLog.debug("FlingSnapHelper", "fling begin");
        // Without an attached list, layout manager or adapter there is nothing to snap, and
        // returning false lets RecyclerView run its own fling.
        final RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (layoutManager == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int minVelocity = recyclerView.getMinFlingVelocity();
        // Either axis reaching the minimum is enough for the fling to be handled here.
        if (Math.abs(velocityX) < minVelocity && Math.abs(velocityY) < minVelocity) {
            return false;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        int itemCount = layoutManager.getItemCount();
        // With no item to measure from, or an empty list, the fling is left to the list.
        if (snapView == null || itemCount == 0) {
            return false;
        }
        // The fling's travel, estimated with a plain Scroller, counted in items from the centred one.
        boolean horizontal = layoutManager.canScrollHorizontally();
        Scroller estimator = new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
        // The limits are unbounded, so the estimate runs to its natural end; only the final offset
        // is read, and a negative velocity gives a negative distance.
        estimator.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        int distance = horizontal ? estimator.getFinalX() : estimator.getFinalY();
        int itemSize = horizontal ? snapView.getWidth() : snapView.getHeight();
        // For example, a final offset of 1250 px with items 400 px tall gives round(3.125) = 3
        // items, and a zero-size item gives no offset. The target is clamped to 0..itemCount-1, so
        // from position 8 in a 10-item list, 8 + 3 becomes 9.
        int itemsDelta = itemSize == 0 ? 0 : Math.round((float) distance / itemSize);
        int target = Math.max(0, Math.min(itemCount - 1, layoutManager.getPosition(snapView) + itemsDelta));
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                // Runs once the target view is laid out, and replaces LinearSmoothScroller's
                // default alignment with the distance that centres the item.
                int[] distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView);
                int dx = distances[0];
                int dy = distances[1];
                // The duration comes from the larger axis offset; when it is 0 the action is left
                // as it was.
                int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(target);
        layoutManager.startSmoothScroll(scroller);
        return true;
    }
}
