/*
 * Makes sure the manager's DownloadWorker has been created and started, then hands the task to
 * RequestManager.runTask. The static initialized flag is checked without the semaphore first, and
 * again after the semaphore is acquired, so only the first subscriber builds the worker.
 */
package app.client;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import app.download.DownloadWorker;

public final class ThrottledEmitter implements ObservableOnSubscribe<Object> {
    public final RequestManager manager;
    public final RequestManager.Task task;

    public ThrottledEmitter(RequestManager manager, RequestManager.Task task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws InterruptedException {
        // The worker is started only once; the semaphore holds other subscribers back meanwhile.
        if (!RequestManager.initialized) {
            manager.startGate.acquire();
            try {
                // Checked again after acquire, because another subscriber may have started the
                // worker while this one was waiting.
                if (!RequestManager.initialized) {
                    synchronized (manager) {
                        manager.service = new DownloadWorker(manager.context);
                        manager.service.start();
                        RequestManager.initialized = true;
                    }
                    // The task runs while the permit is still held, so other subscribers on the
                    // start path wait until it finishes.
                    RequestManager.runTask(manager, task, emitter);
                } else {
                    RequestManager.runTask(manager, task, emitter);
                }
            } finally {
                manager.startGate.release();
            }
            return;
        }
        // Fast path after start-up: no semaphore is taken, so tasks from different subscribers may
        // run at the same time.
        RequestManager.runTask(manager, this.task, emitter);
    }
}
