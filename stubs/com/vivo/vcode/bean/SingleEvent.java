/*
 * Stand-in for the analytics SDK's single event (com.vivo.vcode.bean), which is not served on Maven
 * Central: the event id, its start time and its parameters.
 */
package com.vivo.vcode.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SingleEvent {
    private final String mEventId;
    private final long mStartTime;
    private final Map<String, String> mParams;

    public SingleEvent(String eventId, long startTime, Map<String, String> params) {
        mEventId = eventId;
        mStartTime = startTime;
        mParams = params == null ? Collections.<String, String>emptyMap() : new HashMap<>(params);
    }

    public String getEventId() {
        return mEventId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(mParams);
    }

    @Override
    public String toString() {
        return "SingleEvent{" + mEventId + ", " + mStartTime + ", " + mParams + "}";
    }
}
