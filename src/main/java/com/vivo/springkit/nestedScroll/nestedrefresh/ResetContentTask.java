/*
 * Runnable posted by ResetFooterTask after a delay. On that task's layout it resets the content
 * and then sets mIsCompleteStyleDisable to true.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

public final class ResetContentTask implements Runnable {

    public final ResetFooterTask footerTask;

    public ResetContentTask(ResetFooterTask resetfootertask) {
        footerTask = resetfootertask;
    }

    @Override
    public final void run() {
        ResetFooterTask resetfootertask = footerTask;
        resetfootertask.layout.resetContent();
        resetfootertask.layout.mIsCompleteStyleDisable = true;
    }
}
