/*
 * Stand-in for the device's fault-report service front (app.alvalio.record.FfpmRecorder), which is
 * not in the Android SDK. Nothing is uploaded: each report handed to it is logged and kept, in
 * order, so a run or test reads them with getRecords().
 */
package app.alvalio.record;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vivo.util.VLog;

public final class FfpmRecorder {
    private static final FfpmRecorder sInstance = new FfpmRecorder();

    /** One report: the module code and a copy of its values. */
    public static final class Record {
        public final int code;
        public final ContentValues values;

        Record(int code, ContentValues values) {
            this.code = code;
            this.values = values;
        }
    }

    private final List<Record> mRecords = new CopyOnWriteArrayList<>();

    private FfpmRecorder() {
    }

    public static FfpmRecorder getInstance() {
        return sInstance;
    }

    public void record(int code, ContentValues values) {
        VLog.d("FfpmRecorder", "record code=" + code + " values=" + values);
        mRecords.add(new Record(code, new ContentValues(values)));
    }

    public List<Record> getRecords() {
        return new ArrayList<>(mRecords);
    }
}
