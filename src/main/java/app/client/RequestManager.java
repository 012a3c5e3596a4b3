/*
 * Singleton entry point that builds a shared ServiceConfig (API service, download directory,
 * in-memory cache and database helper) and runs Task objects on the RxJava io scheduler.
 * subscribeTask wraps a task in a ThrottledEmitter. On the first subscription that emitter creates
 * and starts the DownloadWorker stored in service, and then hands the task to runTask, which
 * executes it and signals the emitter. Tasks reach the worker through the public service and
 * config fields, so service is set before any task body runs.
 */
package app.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import app.api.ApiClient;
import app.api.ApiService;

import app.database.DatabaseHelper;

import app.download.ClientCache;
import app.download.DownloadWorker;
import app.download.ServiceConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public final class RequestManager {

    static {
        // Global RxJava error handler; every error is ignored.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                if (t instanceof InterruptedException) {
                    String msg = "Thread interrupted";
                    if (!TextUtils.isEmpty(msg));
                } else if (t instanceof InterruptedIOException) {
                    String msg2 = "Io interrupted";
                    if (!TextUtils.isEmpty(msg2));
                } else if (t instanceof SocketException) {
                    String msg3 = "Socket error";
                    if (!TextUtils.isEmpty(msg3));
                }
            }
        });
    }

    /**
     * Unit of work that runTask executes on an io thread. Implementations read manager.service,
     * which is set before runTask calls them.
     */
    public interface Task {
        void call() throws InterruptedException;
    }

    @SuppressLint("StaticFieldLeak")
    public static volatile RequestManager instance;

    /**
     * Passed to emitter.onNext after every task run, whether the task is null, succeeds or throws.
     */
    public static final Object lock = new Object();
    /**
     * Static and volatile because ThrottledEmitter reads it without a lock as its fast path. Once
     * true, no further worker is created.
     */
    public static volatile boolean initialized;

    public final Context context;
    /**
     * Single-permit semaphore that lets only one subscriber at a time through the first-start path
     * in ThrottledEmitter.
     */
    public final Semaphore startGate;
    public final ServiceConfig config;

    /**
     * Null until the first subscription through subscribeTask creates and starts the worker.
     */
    public DownloadWorker service;

    public RequestManager(Context context) {
        // Keeps the application context rather than the caller's, because this object lives in a
        // static field.
        this.context = context.getApplicationContext();
        ServiceConfig serviceConfig = new ServiceConfig();
        ApiClient.baseUrl = "https://www.baidu.com/";
        Retrofit retrofit = ApiClient.Holder.retrofit;
        ApiService apiService = retrofit.create(ApiService.class);
        serviceConfig.service = apiService;

        // Downloads go to the shared public Downloads directory on external storage.
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        serviceConfig.downloadPath = downloadPath;

        ClientCache cache = new ClientCache();
        cache.entries = new HashMap<>();
        serviceConfig.cache = cache;

        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        serviceConfig.database = helper;

        config = serviceConfig;
        startGate = new Semaphore(1);
    }

    /**
     * An exception from the task goes to emitter.onError. After that, emitter.onNext(lock) and onComplete
     * still run in every case.
     */
    public static void runTask(RequestManager manager, Task task, ObservableEmitter<Object> emitter) {
        // A null task is allowed: nothing runs, but the emitter still receives lock and is
        // completed.
        if (task != null) {
            try {
                task.call();
            } catch (Exception e) {
                // The exception is passed to the emitter and not rethrown, so the two emitter
                // calls below still run.
                emitter.onError(e);
            }
        }
        emitter.onNext(lock);
        emitter.onComplete();
    }

    /**
     * Double-checked locking on the volatile instance field. The unsynchronised read is the fast
     * path, and the second read under the class lock stops two threads from each building a
     * manager. Once an instance exists, paramContext is ignored.
     */
    public static RequestManager getInstance(Context paramContext) {
        RequestManager tempManager = instance;
        if (tempManager == null) {
            synchronized (RequestManager.class) {
                tempManager = instance;
                if (tempManager == null) {
                    tempManager = new RequestManager(paramContext);
                    instance = tempManager;
                }
            }
        }
        return tempManager;
    }

    /**
     * The Observable is cold. Nothing runs until something subscribes, each subscription runs the
     * task again, and subscribeOn moves that work onto an io thread.
     */
    public final Observable<Object> subscribeTask(Task task) {
        ThrottledEmitter throttledEmitter = new ThrottledEmitter(this, task);
        Observable<Object> origin = Observable.create(throttledEmitter);
        return origin.subscribeOn(Schedulers.io());
    }

    public final void refresh() {
        // Runs a ClearTask, which releases all resources and empties the queue. Results are
        // observed on the main thread, and the subscription has no error consumer.
        subscribeTask(new ClearTask(this)).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }
}
