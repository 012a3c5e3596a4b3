// Stand-in for the analytics (vcode) SDK's event store: the upload state SingleUploader reads and
// writes, kept in memory.
package tracker;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Upload counts and flags sit in static maps; results sit on the one instance getInstance returns.
 */
public final class EventStore {
    public static final String TAG = "EventStore";
    public static final HashMap<String, Integer> uploadCounts = new HashMap<>();
    public static final HashMap<String, Boolean> uploadingFlags = new HashMap<>();
    private static final EventStore INSTANCE = new EventStore();
    public final HashMap<String, Object> results = new HashMap<>();

    public static EventStore getInstance() {
        return INSTANCE;
    }

    public static void finishSingleUpload(String moduleId) {
        uploadingFlags.put(moduleId, Boolean.FALSE);
    }

    public static void handleUploadSuccess(EventStore store, JSONObject json, String moduleId) {
        store.results.put(moduleId, json);
    }

    public static void handleUploadFailure(EventStore store, String moduleId, int errorCode) {
        store.results.put(moduleId, errorCode);
    }
}
