/*
 * A static logger over android.util.Log that also copies each line to an optional FileLogger.
 * Every alias, short or long, funnels into log. The fields are volatile, so a setting changed on
 * one thread is seen by logging threads.
 */
package logging;

import android.util.Log;

import dnslog.FileLogger;

/**
 * The HTTP DNS client's logger over android.util.Log.
 */
public final class DnsLog {
    public static volatile boolean enabled = true;
    public static volatile boolean debugMode;
    public static volatile String processTag = "";
    public static volatile boolean fileLogEnabled;
    public static volatile FileLogger fileLogger;
    public static volatile int fileLogSizeMb = 5;

    /**
     * The level is a Log priority such as Log.DEBUG, passed to FileLogger as a number; for
     * example, DEBUG is written as 3.
     */
    public static void log(int level, String tag, String msg, Throwable t) {
        // A stack trace goes after a newline, so logcat and the file get the same text.
        String text = t == null ? msg : msg + "\n" + Log.getStackTraceString(t);
        Log.println(level, tag, text);
        // Reading the volatile field once keeps a concurrent change to null from landing between
        // the null check and the write.
        FileLogger file = fileLogger;
        if (file != null) {
            file.write(level, tag, text);
        }
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    /**
     * This is the only public entry besides log that takes a throwable, and logError routes to it.
     */
    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
