/*
 * Returns a stream of Results for one key, ignoring its input value. It gets or creates the key's
 * subject in the worker's subjects map. If the worker has no registered resource for that key, it
 * pushes one Results built from the database record and from whether the saved file exists, or
 * code 9990 when there is no record or no file. The subject is returned serialized and hidden.
 */
package app.client;

import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

import net.zendezo.NetUtils2;

import app.upload.UploadUtils;

import app.download.DownloadWorker;
import app.download.Results;

import app.resource.Resource;

import task.TaskInfo;

public final class ResourceLoader implements Function<Object, ObservableSource<Results>> {

    public final RequestManager manager;
    public final String key;

    public ResourceLoader(RequestManager manager, String label) {
        this.manager = manager;
        this.key = label;
    }

    @Override
    public ObservableSource<Results> apply(Object o) {
        DownloadWorker worker = manager.service;
        ConcurrentHashMap map = worker.subjects;
        String key = this.key;
        Subject<Results> subject = NetUtils2.getOrCreateCache(key, map);
        Resource resource = (Resource)worker.resources.get(key);
        // When a resource is registered under the key, nothing is pushed here and the subject is
        // returned as it is.
        if (resource == null) {
            TaskInfo resourceInfo = worker.database.getResourceInfo(key);
            if (resourceInfo == null) {
                subject.onNext(Results.create(9990, key, null, null, null));
            } else {
                // Only the first file that getFiles returns is checked for existence.
                Boolean exists = UploadUtils.getFiles(resourceInfo.savePath, resourceInfo.saveName)[0].exists();
                if (exists) {
                    subject.onNext(Results.create(resourceInfo.flag, key, null, null, resourceInfo.progress));
                } else {
                    Results results = Results.create(9990, key, null, null, null);
                    subject.onNext(results);
                }
            }
        }
        // toSerialized allows onNext from several threads, and hide stops callers from casting the
        // result back to a Subject.
        Subject<Results> serialized = subject.toSerialized();
        return serialized.hide();
    }
}
