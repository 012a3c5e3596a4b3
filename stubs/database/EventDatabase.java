// Stand-in for the analytics (vcode) SDK's event database: records the uploads it is told of.
package database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EventDatabase {
    private static final EventDatabase INSTANCE = new EventDatabase();
    public final List<String> uploads = new ArrayList<>();

    public static EventDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void recordUpload(int count, String moduleId, String[] eventIds) {
        uploads.add(moduleId + ":" + count + ":" + Arrays.toString(eventIds));
    }
}
