/*
 * Releases every resource the download worker currently holds, giving each one the worker's
 * database helper, and then empties the worker's queue. Every release has finished before the
 * queue is cleared.
 */
package app.client;

import java.util.Collection;
import java.util.Iterator;

import app.database.DatabaseHelper;

import app.download.DownloadWorker;

import app.resource.Resource;

public final class ClearTask implements RequestManager.Task {
    public final RequestManager manager;

    public ClearTask(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void call() {
        DownloadWorker downloadWorker = manager.service;
        Collection<Resource> collection = downloadWorker.resources.values();
        Iterator<Resource> iterator = collection.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            DatabaseHelper helper = downloadWorker.database;
            resource.release(helper);
        }
        downloadWorker.queue.clear();
    }
}
