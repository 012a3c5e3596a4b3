package com.vivo.familycare.widget.service;

/**
 * Runs AnimResourceChecker.checkAnimResource on whichever thread executes this runnable.
 */
public final class CheckAnimResourceRunnable implements Runnable {
    @Override
    public final void run() {
        WidgetDataService.AnimResourceChecker.checkAnimResource();
    }
}
