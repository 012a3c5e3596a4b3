/*
 * An accessibility delegate whose node setup first runs the default View.AccessibilityDelegate
 * initialization for the host view.
 */
package com.torviria.widget.dialog;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class BaseDialogBuilder$3 extends View.AccessibilityDelegate {

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        throw new NullPointerException();
    }
}
