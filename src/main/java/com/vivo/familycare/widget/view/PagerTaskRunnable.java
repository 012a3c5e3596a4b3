/*
 * Posted task for a WidgetViewPager: kind 0 calls reportFfpmStatus on WidgetViewPager, and any
 * other kind calls reportHorizontalSliding on WidgetViewPager$initViewPager$2.
 */
package com.vivo.familycare.widget.view;

public final class PagerTaskRunnable implements Runnable {
    public final int kind;
    public final WidgetViewPager pager;

    public PagerTaskRunnable(WidgetViewPager pager, int kind) {
        this.kind = kind;
        this.pager = pager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i == 0) {
            WidgetViewPager.reportFfpmStatus(this.pager);
        } else {
            WidgetViewPager$initViewPager$2.reportHorizontalSliding(this.pager);
        }
    }
}
