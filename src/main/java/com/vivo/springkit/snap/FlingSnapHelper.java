package com.vivo.springkit.snap;

import log.LogUtil2;

import androidx.recyclerview.widget.RecyclerView;

public class FlingSnapHelper extends RecyclerView.OnFlingListener {

    public FlingSnapHelper() {
        // The listener logs "fling end" only when the list goes idle after at least one callback
        // with a nonzero scroll. A state change to idle without movement logs nothing.
        new RecyclerView.OnScrollListener() {
            public boolean hasScrolled = false;

            @Override
            public final void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if ((newState == 0) && hasScrolled) {
                    // Cleared before logging so that the next fling has to scroll again before it
                    // is reported.
                    hasScrolled = false;
                    if (rv.getLayoutManager() != null) {
                        FlingSnapHelper.this.getClass();
                        LogUtil2.info("FlingSnapHelper", "mAllowSnapToTarget = false");
                    } else {
                        LogUtil2.info("FlingSnapHelper", "LayoutManager == null");
                    }
                    LogUtil2.debug("FlingSnapHelper", "fling end");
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

    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        LogUtil2.debug("FlingSnapHelper", "fling begin");
        throw null;
    }
}
