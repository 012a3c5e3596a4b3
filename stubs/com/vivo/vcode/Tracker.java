/*
 * Stand-in for the analytics SDK's event front (com.vivo.vcode.Tracker), which is not served on
 * Maven Central. Nothing is uploaded: each event given is logged and kept, in order, so a run or
 * test reads them with getSingleEvents().
 */
package com.vivo.vcode;

import com.vivo.vcode.bean.SingleEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vivo.util.VLog;

public final class Tracker {
    private static final List<SingleEvent> sSingleEvents = new CopyOnWriteArrayList<>();

    private Tracker() {
    }

    public static boolean onSingleEvent(SingleEvent event) {
        if (event == null) {
            return false;
        }
        VLog.d("Tracker", "onSingleEvent " + event);
        sSingleEvents.add(event);
        return true;
    }

    public static List<SingleEvent> getSingleEvents() {
        return new ArrayList<>(sSingleEvents);
    }
}
