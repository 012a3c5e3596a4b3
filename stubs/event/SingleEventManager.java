// Stand-in for the analytics (vcode) SDK's single-event store: events kept per module in memory.
package event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SingleEventManager {
    public static final String TAG = "SingleEventManager";
    public final HashMap<String, List<SingleEvent>> events = new HashMap<>();
    public final List<String> uploads = new ArrayList<>();

    public static final class Holder {
        public static final SingleEventManager INSTANCE = new SingleEventManager();
    }

    public synchronized int deleteEvent(SingleEvent event) {
        int count = 0;
        for (List<SingleEvent> list : events.values()) {
            count += list.remove(event) ? 1 : 0;
        }
        return count;
    }

    public synchronized int deleteEvents(String moduleId, List<? extends SingleEvent> list) {
        List<SingleEvent> kept = events.get(moduleId);
        if (kept == null) {
            return 0;
        }
        int before = kept.size();
        kept.removeAll(list);
        return before - kept.size();
    }

    public synchronized void uploadSingle(String moduleId) {
        uploads.add(moduleId);
    }
}
