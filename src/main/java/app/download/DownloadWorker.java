/*
 * Holds the shared download state: resources and status subjects keyed by URL, and a queue drained
 * by one daemon thread that start creates. Each ManagedResource taken from the queue runs its
 * whole download before the next one is taken, so downloads run one after another.
 */
package app.download;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import app.database.DatabaseHelper;

import app.resource.ManagedResource;
import app.resource.Resource;

/**
 * Holds the resources by URL, their status subjects by URL, and the queue that one worker thread
 * downloads from, one resource at a time.
 */
public final class DownloadWorker {
    public final Map<String, Resource> resources = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> subjects = new ConcurrentHashMap<>();
    public final BlockingQueue<ManagedResource> queue = new LinkedBlockingQueue<>();
    public final DatabaseHelper database;

    public DownloadWorker(Context context) {
        this.database = DatabaseHelper.getInstance(context.getApplicationContext());
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take blocks until a resource is queued; an interrupt returns from run
                        // and ends the thread.
                        queue.take().download();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "download-worker");
        // A daemon thread, so this endless loop does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }
}
