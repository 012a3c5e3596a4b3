/*
 * Downloads one URL into a file on the worker thread, resuming with a Range header from the length
 * already on disk. attach registers the resource in the worker's map and takes the URL's subject.
 * attach must run before download, because publish uses that subject. loadFrom restores saved
 * progress, and the done flag, from the database. download streams the body, publishes a Results
 * after each buffer and once at the end, and saves the record. release sets a volatile flag that
 * the copy loop checks between buffers, then saves progress.
 */
package app.resource;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.DatabaseHelper;

import app.download.DownloadWorker;
import app.download.Results;
import app.download.ServiceConfig;

import app.upload.DownloadFileUtils;
import app.upload.UploadUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.Subject;

import net.zendezo.FileDateWriter;
import net.zendezo.NetUtils2;
import net.zendezo.RetryPolicy;

import okhttp3.ResponseBody;

import retrofit2.Response;

import task.TaskInfo;
import task.TaskProgress;

/**
 * One download of a key. The worker thread runs it; it resumes from the bytes already on disk
 * (Range) and publishes each status to the key's subject.
 */
public final class ManagedResource extends Resource {
    public final DownloadWorker worker;
    public final ServiceConfig config;
    public final ResourceKey key;

    private Subject<Results> subject;
    private volatile boolean released;
    /**
     * Status in the Results codes: it starts at 9990, becomes 9992 while streaming, 9994 when done
     * and 9995 on failure.
     */
    private int flag = 9990;
    /**
     * Progress until a record is loaded: not chunked, zero bytes downloaded, zero total.
     */
    private TaskProgress progress = new TaskProgress(false, 0L, 0L);

    public ManagedResource(DownloadWorker worker, ServiceConfig config, ResourceKey key) {
        this.worker = worker;
        this.config = config;
        this.key = key;
    }

    /**
     * Registers this resource under its URL, closing the one it replaces, and takes the URL's
     * subject.
     */
    @SuppressWarnings("unchecked")
    public void attach(Map<String, Resource> resources, ConcurrentHashMap subjects) {
        Resource old = resources.put(key.url, this);
        // The replaced resource is only marked closed, so its download returns at its next check;
        // putting the same object again leaves it open.
        if (old != null && old != this) {
            old.closed = true;
        }
        subject = NetUtils2.getOrCreateCache(key.url, subjects);
    }

    public void loadFrom(DatabaseHelper helper) {
        TaskInfo info = helper.getResourceInfo(key.url);
        if (info != null) {
            progress = info.progress;
            // The done flag is restored only when overwrite is off and the downloaded file still
            // exists; otherwise flag stays 9990 and download fetches the file again.
            if (info.flag == 9994 && !key.overwrite && files()[0].exists()) {
                flag = 9994;
            }
        }
    }

    public void saveTo(DatabaseHelper helper) {
        helper.save(key.url, key.fileName, savePath(), progress, flag);
    }

    @Override
    public void release(DatabaseHelper helper) {
        released = true;
        saveTo(helper);
    }

    /**
     * Runs on the worker thread.
     */
    public void download() {
        if (closed || released) {
            return;
        }
        Throwable error = null;
        if (flag != 9994) {
            File[] files = files();
            InputStream in = null;
            OutputStream out = null;
            try {
                // files[2] is the .cache directory under the save path; mkdirs also creates the
                // save path, so both the data file and the date file can be written.
                files[2].mkdirs();
                // With overwrite, a file recorded as done is fetched again from the start.
                boolean recordedDone = key.overwrite && progress.totalSize > 0 && progress.downloadSize == progress.totalSize;
                // The resume offset is the file's current length: with 4096 bytes on disk it sends
                // Range bytes=4096-, and with 0 it sends no Range header.
                long start = !recordedDone && files[0].exists() ? files[0].length() : 0L;
                Observable<Response<ResponseBody>> call = config.service.download(start > 0 ? "bytes=" + start + "-" : null, key.url);
                @SuppressWarnings("unchecked")
                Response<ResponseBody> response = (Response<ResponseBody>) new RetryPolicy(new AtomicInteger()).retrySingle(call).blockingLast();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + key.url);
                }
                ResponseBody body = response.body();
                // Only 206 means the range was honoured; on a 200 the file is rewritten from byte
                // 0 and counting restarts at 0.
                boolean append = response.code() == 206;
                long done = append ? start : 0L;
                long length = body.contentLength();
                // An unknown length (-1) gives total -1 and marks progress as chunked; a 206 with
                // start 4096 and 1000 more bytes gives total 5096.
                long total = length < 0 ? -1L : done + length;
                // Stores the response's Last-Modified header in the date file under .cache.
                FileDateWriter.writeDateToFile(files[1], response.headers().get("Last-Modified"));
                flag = 9992;
                publish(progress = new TaskProgress(length < 0, done, total), null);
                in = body.byteStream();
                out = new FileOutputStream(files[0], append);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked on every buffer, so a replaced or released resource stops soon; this
                    // return skips the final save and publish, and finally still closes both
                    // streams.
                    if (closed || released) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    publish(progress = new TaskProgress(length < 0, done, total), null);
                }
                flag = 9994;
            } catch (Exception e) {
                flag = 9995;
                error = e;
            } finally {
                DownloadFileUtils.closeQuietly(in);
                DownloadFileUtils.closeQuietly(out);
            }
        }
        // A finished resource is closed so the worker never downloads it again; a failed one stays
        // open and can run again.
        if (flag == 9994) {
            closed = true;
        }
        // The record is saved before the final publish, so a listener that reacts to done or
        // failed finds the record already updated.
        saveTo(worker.database);
        publish(progress, error);
    }

    private void publish(TaskProgress progress, Throwable error) {
        // Every event carries the current flag and the path of the downloaded file.
        subject.onNext(Results.create(flag, key.url, files()[0].getPath(), error, progress));
    }

    private String savePath() {
        // An empty per-key path falls back to the config's default download directory.
        return TextUtils.isEmpty(key.savePath) ? config.downloadPath : key.savePath;
    }

    private File[] files() {
        // Returns the downloaded file, its date file and the cache directory, in that order.
        return UploadUtils.getFiles(savePath(), key.fileName);
    }
}
