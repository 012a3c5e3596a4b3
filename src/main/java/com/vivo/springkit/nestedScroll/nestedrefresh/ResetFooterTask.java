/*
 * Runnable that resets the footer of a NestedScrollRefreshLoadMoreLayout. It stops the layout's
 * scroller, resets the footer, schedules a ResetContentTask after the layout's
 * mResetContentViewDuration, and sets status 0 at once.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public final class ResetFooterTask implements Runnable {

    public final NestedScrollRefreshLoadMoreLayout
            layout; // com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout

    public ResetFooterTask(
            NestedScrollRefreshLoadMoreLayout
                    nestedscrollrefreshloadmorelayout) { // com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout
        layout = nestedscrollrefreshloadmorelayout;
    }

    @Override
    public final void run() {
        NestedScrollRefreshLoadMoreLayout
                li =
                layout; // com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout
        li.abortScroller();
        li.resetFooter();
        // The content reset is posted to run later, so setStatus(0) below takes effect before the
        // content is reset.
        li.postDelayed(new ResetContentTask(this), li.mResetContentViewDuration);
        li.setStatus(0);
    }
}
