/*
 * Formats each line on the caller's thread and appends it on the executor under a lock shared by
 * every instance. Before each write, a file already at or over maxSize is emptied and restarted
 * with that line.
 */
package dnslog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Appends log lines to a file on its own executor. When the file grows past maxSize it is
 * started again from empty.
 */
public final class FileLogger {
    /**
     * The lock is static, so writes from all instances are serialized, even across different
     * executors.
     */
    public static final Object lock = new Object();
    public long maxSize;
    public boolean enabled;
    public File file;
    public String tag;
    public ThreadPoolExecutor executor;

    public void write(int level, String logTag, String msg) {
        // Nothing is queued while disabled or before file and executor are set.
        if (!enabled || file == null || executor == null) {
            return;
        }
        // The timestamp records the call time, not the write time. A new SimpleDateFormat is made
        // per call, so none is shared across threads.
        final String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + " " + tag + "/" + logTag + ": " + msg + "\n";
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // For example, with maxSize 5000000 and a length of 5000000, append is false
                    // and the file then holds only this line. A maxSize of 0 empties the file on
                    // every write.
                    boolean append = file.length() < maxSize;
                    try (FileWriter writer = new FileWriter(file, append)) {
                        writer.write(line);
                    } catch (IOException e) {
                        // After a failed write, this instance queues nothing further.
                        enabled = false;
                    }
                }
            }
        });
    }
}
