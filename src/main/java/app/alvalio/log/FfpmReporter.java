/*
 * Collects one fault report as ContentValues under the keys version, level, trouble, subtype,
 * reason and data1 to data20, and logs an error instead of storing any value that breaks a format
 * rule. send checks the required keys, then passes a copy of the values with the module code to a
 * background thread. On that thread FfpmRecorder.record receives them. Every reporter shares one
 * static HandlerThread and handler, created on the first send that gets that far. setReason
 * depends on a subtype already stored, so setSubType must come first.
 */
package app.alvalio.log;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.util.VLog;

import app.alvalio.record.FfpmRecorder;

public final class FfpmReporter {
    /**
     * Holds the report fields; send queues a copy, so later puts on this object never change a
     * report already sent.
     */
    public ContentValues mValues;
    /**
     * Module code: it is the required prefix of the subtype and travels to the recorder in the
     * message's arg1.
     */
    public int mCode;

    /**
     * Shared by all reporters and created lazily inside send under the class lock.
     */
    public static volatile HandlerThread mHandlerThread;
    public static volatile WorkerHandler mHandler;

    public FfpmReporter() {
    }

    /**
     * A report of module code with its level, trouble type and app version. An empty version is
     * logged and left out, so send drops the report.
     */
    public FfpmReporter(int code, int level, int trouble, String version) {
        mCode = code;
        mValues = new ContentValues();
        if (TextUtils.isEmpty(version)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            mValues.put("version", version);
        }
        mValues.put("level", level);
        mValues.put("trouble", trouble);
    }

    /**
     * The subtype must start with the module code plus "_" and have more after it, for example
     * "10104_15" for code 10104. Others are logged and not stored.
     */
    public final void setSubType(String subType) {
        // For code 10104 the prefix is "10104_".
        String prefix = mCode + "_";
        if (TextUtils.isEmpty(subType) || !subType.startsWith(prefix)) {
            VLog.e("FFPM", "Error. Your subtype is not starts with " + prefix);
        } else if (subType.length() == prefix.length()) {
            VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
        } else {
            mValues.put("subtype", subType);
        }
    }

    
    /**
     * Runs on FFPMThread and takes each report from a message: the module code from arg1 and the
     * copied values from obj.
     */
    public static final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // Any Throwable from the recorder is caught and printed, so one failing report does
            // not end the worker thread's loop.
            try {
                FfpmRecorder recorder = FfpmRecorder.getInstance();
                ContentValues values = (ContentValues) message.obj;
                recorder.record(message.arg1, values);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void send() {
        // The four-argument constructor always sets level and trouble, so in practice a report
        // built that way is rejected here only for an empty version.
        if (mValues.get("level") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
        } else if (mValues.get("trouble") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
        } else if (TextUtils.isEmpty(mValues.getAsString("version"))) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
        } else {
            // Double-checked lazy creation: the volatile field lets the unlocked check see a
            // handler another thread published, and the second check inside the lock stops two
            // threads each starting a thread.
            if (mHandler == null) {
                synchronized (FfpmReporter.class) {
                    if (mHandler == null) {
                        mHandlerThread = new HandlerThread("FFPMThread");
                        mHandlerThread.start();
                        Looper looper = mHandlerThread.getLooper();
                        // getLooper returns null when the thread has already died; the report is
                        // then dropped and mHandler stays null, so the next send tries again.
                        if (looper == null) {
                            VLog.e("FFPM", "ErrorState. Can not get Looper!");
                            return;
                        }
                        mHandler = new WorkerHandler(looper);
                    }
                }
            }
            Message obtainMessage = mHandler.obtainMessage();
            obtainMessage.arg1 = mCode;
            // Copied so the worker reads a snapshot while this reporter may still be changed.
            obtainMessage.obj = new ContentValues(mValues);
            mHandler.sendMessage(obtainMessage);
        }
    }

    public final void putData(int i, String str) {
        // Only indexes 1 to 20 are accepted, giving the keys data1 to data20.
        if (i < 1 || i > 20) {
            VLog.e("FFPM", "Invalid index. Your index should between 1 to 20.");
            return;
        }
        mValues.put("data" + i, str);
    }

    public final void setReason(String str) {
        String str2;
        if (TextUtils.isEmpty(str)) {
            str2 = "Error. Your reason param should not be empty !";
            VLog.e("FFPM", str2);
            return;
        }
        String asString = mValues.getAsString("subtype");
        if (TextUtils.isEmpty(asString)) {
            str2 = "Error. You should call setSubType before calling setReason.";
            VLog.e("FFPM", str2);
        } else if (!str.startsWith(asString + "_")) {
            str2 = "Error. Your reason is not starts with " + asString + "_.";
            VLog.e("FFPM", str2);
        } else if (str.length() != asString.length() + 1) {
            mValues.put("reason", str);
        } else {
            str2 = "Error. The length of your reason is non-compliant.";
            VLog.e("FFPM", str2);
        }
    }
}
