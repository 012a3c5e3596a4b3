/*
 * Creates a managed resource for one key and registers it in the download worker's resource and
 * subject maps. It then runs the resource through a database load followed by a save, and only
 * after that puts it on the worker's queue.
 */
package app.client;

import app.download.DownloadWorker;
import app.download.ServiceConfig;

import app.database.DatabaseHelper;

import app.resource.ManagedResource;
import app.resource.ResourceKey;

public final class PreloadTask implements RequestManager.Task {
    public final RequestManager manager;
    public final ResourceKey key;

    public PreloadTask(RequestManager manager, ResourceKey key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void call() throws InterruptedException {
        DownloadWorker service = manager.service;
        ServiceConfig serviceConfig = manager.config;
        ManagedResource resource = new ManagedResource(service, serviceConfig, key);
        resource.attach(service.resources, service.subjects);
        DatabaseHelper helper = service.database;
        resource.loadFrom(helper);
        resource.saveTo(helper);

        // Enqueued last, so the resource is already attached and has gone through loadFrom and
        // saveTo when it reaches the queue.
        service.queue.put(resource);
    }
}
