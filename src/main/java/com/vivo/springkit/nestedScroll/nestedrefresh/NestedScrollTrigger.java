package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * A refresh header or load-more footer, told each phase of its pull: prepare, move, release,
 * complete, the end of the rebound and reset.
 */
public interface NestedScrollTrigger {
    void onPrepare();

    void onMove(int offset, boolean isBeyondMaxOffset, boolean isAutoScroll, boolean isUserScroll);

    void onRelease();

    void onComplete();

    void onReboundAnimationEnd();

    void onReset();
}
