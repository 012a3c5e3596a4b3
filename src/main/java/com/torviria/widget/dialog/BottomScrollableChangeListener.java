/*
 * Copies the button scroll view's scrollability into the shared VController. It records the flag
 * and makes the view clickable and focusable only while it can scroll. It shows the divider if
 * either region can scroll.
 */
package com.torviria.widget.dialog;

import android.view.View;

import com.torviria.core.utils.BlurLog;

class BottomScrollableChangeListener implements VCustomScrollView.OnScrollableChangeListener {
    public final VController controller;

    public BottomScrollableChangeListener(VController controller) {
        this.controller = controller;
    }

    @Override
    public void onScrollableChanged(boolean scrollable) {
        BlurLog.d("VDialog/VController", "bottomScrollView onScrollableChanged scrollable = " + scrollable);
        controller.isBottomScrollable = scrollable;
        controller.bottomScrollView.setClickable(scrollable);
        controller.bottomScrollView.setFocusable(controller.isBottomScrollable);
        // isTopScrollable is written by TopScrollableChangeListener, so the divider stays visible
        // while the content region still scrolls.
        boolean showDivideView = controller.isBottomScrollable || controller.isTopScrollable;
        controller.dividerView.setVisibility(showDivideView ? View.VISIBLE : View.INVISIBLE);
    }
}
