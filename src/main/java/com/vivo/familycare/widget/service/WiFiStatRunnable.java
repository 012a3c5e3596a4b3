package com.vivo.familycare.widget.service;

/**
 * Runs WiFiStatReceiver.checkAnimResource2 on whichever thread executes this runnable.
 */
public final class WiFiStatRunnable implements Runnable {
    @Override
    public final void run() {
        WidgetDataService.WiFiStatReceiver.checkAnimResource2();
    }
}
