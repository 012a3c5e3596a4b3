package app.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import app.api.ApiClient;
import app.api.ApiService;

import app.database.DatabaseHelper;

import app.download.ClientCache;
import app.download.DownloadWorker;
import app.download.ServiceConfig;

import m1.Consumer;

import s1.ObservableCreate;

import y1.RxJavaPlugins;

import y2.Platform;
import y2.Retrofit;
import y2.u_2;

/**
 * Process-wide singleton that owns the shared ServiceConfig. The DownloadWorker is not created
 * here; it is created on the first subscription through ThrottledEmitter.
 */
public final class RequestManager {

    static {
        // Global RxJava error handler; every error is ignored.
        RxJavaPlugins.errorHandler = new Consumer<Throwable>() {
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
        };
    }

    /**
     * Unit of work run on the subscribe path. It may throw InterruptedException because tasks can
     * block on the worker queue.
     */
    public interface Task {
        void call() throws InterruptedException;
    }

    /**
     * Only the application context is stored (see the constructor), so this static reference does
     * not hold an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile RequestManager instance;

    /**
     * Passed to emitter.a after every task run, whether the task is null, succeeds or throws.
     */
    public static final Object lock = new Object();
    /**
     * Static, so once the worker is started, it counts as started for every RequestManager
     * instance.
     */
    public static volatile boolean initialized;

    public final Context context;
    public final Semaphore startGate;
    public final ServiceConfig config;

    /**
     * Null until the first subscription starts the worker. Tasks dereference it, so run them only
     * through subscribeTask.
     */
    public DownloadWorker service;

    public RequestManager(Context context) {
        this.context = context.getApplicationContext();
        ServiceConfig serviceConfig = new ServiceConfig();
        // A static field, so this overwrites the base URL for every ApiClient user in the process.
        ApiClient.baseUrl = "https://www.baidu.com/";
        Retrofit retrofit = ApiClient.Holder.retrofit;
        // Validates ApiService and creates its proxy the way Retrofit.create does.
        if (!ApiService.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Breadth-first walk over ApiService and all its superinterfaces. A type parameter on any
        // of them rejects the whole declaration.
        ArrayDeque<Class<?>> deque = new ArrayDeque<>(1);
        deque.add(ApiService.class);
        while (!deque.isEmpty()) {
            Class<?> candidate = deque.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder builder = new StringBuilder("Type parameters are unsupported on ");
                builder.append(candidate.getName());
                if (candidate != ApiService.class) {
                    builder.append(" which is an interface of ");
                    builder.append(ApiService.class.getName());
                }
                throw new IllegalArgumentException(builder.toString());
            }
            Collections.addAll(deque, candidate.getInterfaces());
        }
        // With eager validation, every non-static method is loaded now, so a bad declaration fails
        // here rather than on its first call. Default methods are skipped only when the platform
        // has Java 8 types.
        if (retrofit.validateEagerly) {
            Platform platform = Platform.PLATFORM;
            for (Method method : ApiService.class.getDeclaredMethods()) {
                if ((!platform.hasJava8Types || !method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.loadServiceMethod(method);
                }
            }
        }
        // Every ApiService call is routed to the InvocationHandler given here.
        ApiService apiService = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class[]{ApiService.class}, new u_2(retrofit));
        serviceConfig.service = apiService;

        // Path is read once per manager and kept in the config.
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        serviceConfig.downloadPath = downloadPath;

        ClientCache cache = new ClientCache();
        cache.entries = new HashMap<>();
        serviceConfig.cache = cache;

        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        serviceConfig.database = helper;

        config = serviceConfig;
        // One permit, so at most one subscriber at a time runs the worker start-up path in
        // ThrottledEmitter.
        startGate = new Semaphore(1);
    }

    /**
     * An exception from the task goes to emitter.c. After that, emitter.a(lock) and onComplete
     * still run in every case.
     */
    public static void runTask(RequestManager manager, Task task, ObservableCreate.a_2 emitter) {
        if (task != null) {
            try {
                task.call();
            } catch (Exception e) {
                emitter.c(e);
            }
        }
        emitter.a(lock);
        emitter.onComplete();
    }

    /**
     * Double-checked locking on RequestManager.class, not on lock. instance is volatile, so no
     * thread sees a half-built manager.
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
     * Builds a new observable on each call. The task runs when it is subscribed, not when this
     * method returns.
     */
    public final s1.s_2 subscribeTask(Task task) {
        ThrottledEmitter throttledEmitter = new ThrottledEmitter(this, task);
        ObservableCreate<Object> origin = new ObservableCreate<>(throttledEmitter);
        return origin.h(A1.a_2.b);
    }

    /**
     * Subscribes a ClearTask, which releases every resource and empties the worker queue.
     */
    public final void refresh() {
        subscribeTask(new ClearTask(this)).f(i1.a_2.a());
    }
}
