/*
 * Rebuilds every open resource the download worker holds. For each one it creates a fresh
 * ManagedResource with the same worker, config and key, attaches it to the worker's maps, loads
 * and saves it through the database helper, and queues it. Closed resources are skipped.
 */
package app.client;

import java.util.Collection;
import java.util.Iterator;

import app.download.DownloadWorker;
import app.download.ServiceConfig;

import app.database.DatabaseHelper;

import app.resource.ManagedResource;
import app.resource.Resource;
import app.resource.ResourceKey;

public final class RefreshTask implements RequestManager.Task {
    public final RequestManager manager;

    public RefreshTask(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void call() throws InterruptedException {
        DownloadWorker downloadWorker = this.manager.service;
        Collection<Resource> resources = downloadWorker.resources.values();
        Iterator<Resource> iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            // Closed resources are neither rebuilt nor removed here.
            if (resource.closed) {
                continue;
            }
            // Every open entry must be a ManagedResource; any other Resource subtype makes this
            // cast throw ClassCastException.
            ManagedResource managedResource = (ManagedResource)resource;
            ServiceConfig config = managedResource.config;
            ResourceKey key = managedResource.key;
            // The copy takes the worker, config and key from the old resource, so it attaches
            // under the same key in the maps this loop is walking.
            ManagedResource newResource = new ManagedResource(managedResource.worker, config, key);
            newResource.attach(downloadWorker.resources, downloadWorker.subjects);
            DatabaseHelper helper = downloadWorker.database;
            newResource.loadFrom(helper);
            newResource.saveTo(helper);
            downloadWorker.queue.put(newResource);
        }
    }
}
