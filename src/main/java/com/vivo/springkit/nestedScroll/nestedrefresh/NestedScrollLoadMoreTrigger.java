package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * A load-more footer, told when loading starts and when it completes.
 */
public interface NestedScrollLoadMoreTrigger {
    void onLoadMore();

    void onLoadMoreComplete();
}
