/*
 * Stand-in for the device framework's exception policy service (epm.ExceptionPolicyManager), which
 * is not in the Android SDK. It records each reported event in memory and logs it, so a run or a
 * test can see what the app reported.
 */
package epm;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ExceptionPolicyManager {
    private static final String TAG = "ExceptionPolicyManager";
    private static final ExceptionPolicyManager INSTANCE = new ExceptionPolicyManager();

    /** One reported event: its type, time and values as given. */
    public static final class Event {
        public final int eventType;
        public final long eventTime;
        public final ContentValues values;

        Event(int eventType, long eventTime, ContentValues values) {
            this.eventType = eventType;
            this.eventTime = eventTime;
            this.values = values;
        }
    }

    private final List<Event> mEvents = new ArrayList<>();

    private ExceptionPolicyManager() {
    }

    public static ExceptionPolicyManager getInstance() {
        return INSTANCE;
    }

    public void reportEvent(int eventType, long eventTime, ContentValues values) {
        Log.i(TAG, "reportEvent type:" + eventType + ",time:" + eventTime + ",values:" + values);
        synchronized (mEvents) {
            mEvents.add(new Event(eventType, eventTime, new ContentValues(values)));
        }
    }

    /** The events reported so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }
}
