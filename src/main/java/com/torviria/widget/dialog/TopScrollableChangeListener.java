/*
 * Copies the title/content scroll view's scrollability into the shared VController. It records
 * isTopScrollable, passes the flag to the cover view and makes the view clickable and focusable
 * only while it scrolls. It shows the divider when either region scrolls.
 */
package com.torviria.widget.dialog;

import android.view.View;

import com.torviria.core.utils.BlurLog;

class TopScrollableChangeListener implements VCustomScrollView.OnScrollableChangeListener {
    public final VController controller;

    public TopScrollableChangeListener(VController controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollableChanged(boolean scrollable) {
        BlurLog.d("VDialog/VController", "topScrollView onScrollableChanged scrollable = " + scrollable);
        // DialogLayoutChangeListener reads this flag on the next layout change to choose how the
        // height is split.
        this.controller.isTopScrollable = scrollable;
        this.controller.coverView.showCoverView(scrollable);
        this.controller.topScrollView.setClickable(controller.isTopScrollable);
        this.controller.topScrollView.setFocusable(controller.isTopScrollable);
        boolean showDivideView = controller.isTopScrollable || controller.isBottomScrollable;
        controller.dividerView.setVisibility(showDivideView ? View.VISIBLE : View.INVISIBLE);
    }
}
