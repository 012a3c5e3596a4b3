package app.client;

import java.util.concurrent.ConcurrentHashMap;

import m1.Function;

import net.zendezo.NetUtils2;

import app.upload.UploadUtils;

import app.download.DownloadWorker;
import app.download.Results;

import app.resource.Resource;
import app.resource.ResourceInfo;

import z1.SerializedSubject;

/**
 * Turns a key into a stream of that key's result subject. If no live resource exists, the subject
 * is seeded from the database first.
 */
public final class ResourceLoader implements Function<Object, Object> {

    public final RequestManager manager;
    public final String key;

    public ResourceLoader(RequestManager manager, String label) {
        this.manager = manager;
        this.key = label;
    }

    @Override
    public Object apply(Object o) {
        DownloadWorker worker = manager.service;
        ConcurrentHashMap map = worker.subjects;
        String key = this.key;
        z1.a_2 subject = NetUtils2.getOrCreateCache(key, map);
        Resource resource = (Resource)worker.resources.get(key);
        // A resource already in the worker's map is left to publish its own results, so nothing is
        // seeded.
        if (resource == null) {
            ResourceInfo resourceInfo = worker.database.getResourceInfo(key);
            // Both a missing row and a row whose file is gone from disk produce the same 9990
            // result.
            if (resourceInfo == null) {
                subject.a(Results.create(9990, key, null, null, null));
            } else {
                Boolean exists = UploadUtils.getFiles(resourceInfo.dir, resourceInfo.name)[0].exists();
                if (exists) {
                    subject.a(Results.create(resourceInfo.status, key, null, null, resourceInfo.extra));
                } else {
                    Results results = Results.create(9990, key, null, null, null);
                    subject.a(results);
                }
            }
        }
        // An already serialized subject is reused rather than wrapped a second time.
        SerializedSubject serialized = subject instanceof SerializedSubject
                ? (SerializedSubject) subject
                : new SerializedSubject<>(subject);
        return new s1.i_2<>(serialized);
    }
}
