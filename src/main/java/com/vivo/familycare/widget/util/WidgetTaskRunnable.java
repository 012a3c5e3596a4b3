/*
 * Runnable that picks one widget task by kind. Kind 0 tells ServiceUtils the widget is active,
 * kind 1 has FamilyCareWidget22 check its animation resources, and any other kind has
 * ResourceDownloadReceiver check them.
 */
package com.vivo.familycare.widget.util;

import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.receiver.ResourceDownloadReceiver;

public final class WidgetTaskRunnable implements Runnable {
    public final int kind;

    public WidgetTaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ServiceUtils.notifyWidgetActive();
                break;
            case 1:
                FamilyCareWidget22.checkAnimResources();
                break;
            // Any kind other than 0 or 1, negative values included, takes this branch.
            default:
                ResourceDownloadReceiver.checkAnimResource();
        }
    }

}
