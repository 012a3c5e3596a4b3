package app.client;

import app.download.DownloadWorker;
import app.download.ServiceConfig;

import app.database.DatabaseHelper;

import app.resource.ManagedResource;
import app.resource.ResourceKey;

/**
 * Creates one ManagedResource for the given key and registers it. It then restores and saves its
 * record and queues it.
 */
public final class PreloadTask implements RequestManager.Task {
    public final RequestManager manager;
    /**
     * Holds the ResourceKey of the resource to preload.
     */
    public final ResourceKey config;

    public PreloadTask(RequestManager manager, ResourceKey config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void call() throws InterruptedException {
        RequestManager task = this.manager;
        ResourceKey config = this.config;
        DownloadWorker service = task.service;
        ServiceConfig config2 = task.config;
        ManagedResource resource = new ManagedResource(service, config2, config);
        resource.attach(service.resources, service.subjects);
        DatabaseHelper helper = service.database;
        resource.loadFrom(helper);
        resource.saveTo(helper);

        // put may block, so call() declares InterruptedException.
        service.queue.put(resource);
    }
}
