/*
 * Groups independent helpers. A record factory and a Gson object constructor are chosen by kind.
 * Log wrappers either prefix the tag or are gated by a sensitive-log switch. There are RxJava
 * helpers for a keyed subject cache and for a one-time terminal signal. The rest round display
 * refresh rates, read system properties by reflection, build US-locale date formats and map a
 * download-table cursor row to a TaskInfo. No state is shared between helpers; the subject map
 * belongs to the caller.
 */
package net.zendezo;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.WindowManager;

import app.upload.DownloadFileUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import config.ResolverConfig;

import com.google.gson.internal.ObjectConstructor;

import httpdns.DnsRecord;

import io.reactivex.Observer;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import log.SpringKitLog;

import logconfig.SensitiveLogSwitch;

import resolver.RecordFactory;

import response.DnsResponse;

import task.TaskInfo;
import task.TaskProgress;

import text.FloatLogUtil;

import vivo.util.VLog;

/**
 * kind selects what construct() returns: 5 gives an insertion-ordered map and any other value gives an
 * insertion-ordered set.
 */
public final class NetUtils2 implements RecordFactory, ObjectConstructor<Object> {

    public final int kind;

    public NetUtils2(int kind) {
        this.kind = kind;
    }

    /**
     * The config and key arguments are ignored; the record is built from the response data alone.
     */
    @Override
    public DnsRecord create(ResolverConfig config, DnsResponse response, String key) {
        return DnsRecord.from(response.getData());
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            case 5:
                return new LinkedHashMap();
            default:
                return new LinkedHashSet();
        }
    }

    /**
     * Logs only when the sensitive-log switch enables this tag or the sensitive test mode is on;
     * otherwise the message is dropped.
     */
    public static void logDebugSensitive(String tag, String message) {
        String switchTag = SensitiveLogSwitch.TAG;
        if (SensitiveLogSwitch.Holder.INSTANCE.isEnabled(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(tag, message);
        }
    }

    public static void logInfoSensitive(String tag, String message) {
        String switchTag = SensitiveLogSwitch.TAG;
        if (SensitiveLogSwitch.Holder.INSTANCE.isEnabled(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(tag, message);
        }
    }

    /**
     * The lock on the class makes the check and put atomic among callers of this method, so each
     * key gets one subject. The serialized BehaviorSubject replays its latest value to new
     * subscribers and accepts signals from several threads.
     */
    public static synchronized Subject getOrCreateCache(String key, ConcurrentHashMap map) {
        if (map.get(key) == null) {
            BehaviorSubject value = BehaviorSubject.create();
            map.put(key, value.toSerialized());
        }
        return (Subject) map.get(key);
    }

    /**
     * The tag is appended to a fixed prefix; a null message is skipped rather than logged.
     */
    public static void logDebug(String tag, String message) {
        if (message != null) {
            VLog.d(" --> NETWORK_SDK_LOG_".concat(tag), message);
        }
    }

    public static void logError(String tag, String message) {
        if (message != null) {
            VLog.e(" --> NETWORK_SDK_LOG_".concat(tag), message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (message != null) {
            VLog.i(" --> NETWORK_SDK_LOG_".concat(tag), message);
        }
    }

    /**
     * Only the message of the throwable is logged, not its stack trace; a null error throws
     * NullPointerException.
     */
    public static void logThrowable(String tag, Throwable error) {
        VLog.e(" --> NETWORK_SDK_LOG_".concat(tag), "error " + error.getMessage());
    }

    public static void logWarn(Exception exception) {
        VLog.w(" --> NETWORK_SDK_LOG_" + "DbNetCache", "warn " + exception.getMessage());
    }

    /**
     * Only the caller whose getAndIncrement sees 0 emits, so the observer receives exactly one
     * onError or onComplete even if several paths finish. terminate() returns the collected error,
     * or null when there was none.
     */
    public static void emitResult(Observer<?> observer, AtomicInteger wip, AtomicThrowable errors) {
        if (wip.getAndIncrement() == 0) {
            Throwable error = errors.terminate();
            if (error != null) {
                observer.onError(error);
            } else {
                observer.onComplete();
            }
        }
    }

    /**
     * Snaps the reported rate to a common panel rate. For example, 59.94 gives 60, 89.9 gives 72,
     * 119.88 gives 90 and 143.9 gives 144. Rates below 20 or at 150 and above are only truncated,
     * so 165.5 gives 165.
     */
    public static int getRefreshRateHz(Context context) {
        float refreshRate = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRefreshRate();
        SpringKitLog.debug("getRefreshRate", "rate=" + refreshRate);
        if (refreshRate >= 20.0f && refreshRate < 59.0f) {
            return 30;
        }
        if (refreshRate >= 59.0f && refreshRate < 65.0f) {
            return 60;
        }
        if (refreshRate >= 65.0f && refreshRate < 90.0f) {
            return 72;
        }
        if (refreshRate >= 90.0f && refreshRate < 120.0f) {
            return 90;
        }
        if (refreshRate >= 120.0f && refreshRate < 140.0f) {
            return 120;
        }
        if (refreshRate >= 140.0f && refreshRate < 150.0f) {
            return 144;
        }
        return (int) refreshRate;
    }

    public static StringBuilder createBuilder(String text) {
        return FloatLogUtil.newBuilder(text);
    }

    /**
     * The method is reached by reflection; any failure, such as a missing class, missing method or
     * cast error, returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String fallback = defaultValue;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class, String.class).invoke(cls, key, defaultValue);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * The style numbers follow the DateFormat FULL, LONG, MEDIUM and SHORT constants (0 to 3). For
     * example, (2, 3) yields "MMM d, yyyy h:mm a". Any other value throws
     * IllegalArgumentException.
     */
    public static SimpleDateFormat createDateTimeFormat(int dateStyle, int timeStyle) {
        String pattern;
        StringBuilder builder = new StringBuilder();
        if (dateStyle == 0) {
            pattern = "EEEE, MMMM d, yyyy";
        } else if (dateStyle == 1) {
            pattern = "MMMM d, yyyy";
        } else if (dateStyle == 2) {
            pattern = "MMM d, yyyy";
        } else if (dateStyle == 3) {
            pattern = "M/d/yy";
        } else {
            throw new IllegalArgumentException(FloatLogUtil.concat(dateStyle, "Unknown DateFormat style: "));
        }
        builder.append(pattern);
        builder.append(" ");
        if (timeStyle == 0 || timeStyle == 1) {
            pattern = "h:mm:ss a z";
        } else if (timeStyle == 2) {
            pattern = "h:mm:ss a";
        } else if (timeStyle == 3) {
            pattern = "h:mm a";
        } else {
            throw new IllegalArgumentException(FloatLogUtil.concat(timeStyle, "Unknown DateFormat style: "));
        }
        builder.append(pattern);
        return new SimpleDateFormat(builder.toString(), Locale.US);
    }

    /**
     * Every named column must exist, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static TaskInfo cursorToTaskInfo(Cursor cursor) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.flag = 9990;
        cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        cursor.getString(cursor.getColumnIndexOrThrow("url"));
        taskInfo.saveName = cursor.getString(cursor.getColumnIndexOrThrow("save_name"));
        taskInfo.savePath = cursor.getString(cursor.getColumnIndexOrThrow("save_path"));
        boolean chunked = true;
        // Only a positive is_chunked value counts as chunked; zero or negative means not chunked.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("is_chunked")) <= 0) {
            chunked = false;
        }
        long downloadSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));
        // Element 3 of the resolved paths is the full file path checked below.
        String filePath = DownloadFileUtils.resolvePaths(taskInfo.saveName, taskInfo.savePath)[3];
        // Without the file on disk nothing counts as downloaded.
        if (!TextUtils.isEmpty(filePath) ? !new File(filePath).exists() : true) {
            downloadSize = 0;
        }
        // total_size is kept even when the downloaded size was reset to 0.
        taskInfo.progress = new TaskProgress(chunked, downloadSize, cursor.getLong(cursor.getColumnIndexOrThrow("total_size")));
        taskInfo.flag = cursor.getInt(cursor.getColumnIndexOrThrow("download_flag"));
        cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        return taskInfo;
    }
}
