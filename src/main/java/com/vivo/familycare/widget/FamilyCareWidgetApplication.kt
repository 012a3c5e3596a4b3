/*
 * Application entry point. onCreate first sets up the HTTP DNS service once per package: it builds
 * a Dispatcher with its config, a debug-mode flag, a process tag and an optional file logger, then
 * hands it an InitTask. Next it initialises the HTTP client and CommonOperation. Only if
 * CommonOperation.init returns true does it start push (when connected), data collection and
 * launcher state tracking. onConfigurationChanged tracks fold state in the widget process and
 * broadcasts a restart intent on every change.
 */
package com.vivo.familycare.widget

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log

import collect.DefaultCollector

import com.evmerel.widget.common.VivoWidgetApplication
import com.vivo.common.dataReport.DataCollectCenter
import com.vivo.common.net.OkHttpUtils
import com.vivo.common.util.ConstUtils
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.NetworkUtils
import com.vivo.familycare.widget.manager.PushManagerImpl
import com.vivo.familycare.widget.manager.VivoLauncherStateManager
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import com.vivo.familycare.widget.util.CommonUtil

import remote.RemoteConfig as DnsConfig
import logging.DnsLog
import dnslog.FileLogger
import app.upload.Dispatcher
import app.upload.Defaults
import app.upload.InitTask
import util.AppInfo
import net.zendezo.NetUtils2

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class FamilyCareWidgetApplication : VivoWidgetApplication() {
    private val TAG = "FCW.FamilyCareApplication"
    private var lastFoldState = false

    override fun onCreate() {
        super.onCreate()
        FCWLogUtil.d(TAG, "onCreate ")
        val httpDnsService = Defaults.DEFAULT
        // The service gets the Application as its value before the per-package check runs.
        httpDnsService.value = this
        val currentPackage = getPackageName()
        // HttpDNS is set up only once per package
        if ((httpDnsService.store as ConcurrentHashMap<String, Any>).containsKey(currentPackage)) {
            // The already-registered dispatcher is left in place and no new one is built.
            DnsLog.error("HttpDnsServiceImpl", "package already init: $currentPackage")
        } else {
            val dispatcher = Dispatcher()
            val builder = DnsConfig.Builder()
            builder.collector = null
            builder.collector = DefaultCollector()
            builder.mode = 0
            // The dispatcher's collector is copied from the built config, so both refer to the
            // same DefaultCollector.
            dispatcher.config = DnsConfig(builder)
            dispatcher.collector = dispatcher.config.collector
            // The flag is read once; all debug logging below uses this snapshot.
            val logEnabled = DnsLog.enabled
            if (logEnabled) {
                DnsLog.debug("Dispatcher", "current build region: mainland")
                // The overseas property is checked only when logging is on; a "yes" value throws
                // in debug mode and otherwise only logs an error.
                if (NetUtils2.getSystemProperty("ro.vivo.product.overseas", "no").equals("yes")) {
                    if (DnsLog.debugMode) {
                        throw RuntimeException("Product and region not match!")
                    }
                    DnsLog.error("Dispatcher", "Product and region not match!")
                } else {
                    NetUtils2.getSystemProperty("ro.vivo.product.overseas", "no").equals("yes")
                }
            }
            // The dispatcher prefers the application context and falls back to the Application
            // itself when that is null.
            if (applicationContext != null) {
                dispatcher.context = applicationContext
            } else {
                dispatcher.context = this
            }
            // state 0 means not started. Setting it to 1 before doing the work keeps this
            // block from running twice for one dispatcher.
            if (dispatcher.state != 0) {
                if (logEnabled) {
                    DnsLog.debug("Dispatcher", "vhs sdk is already inited!")
                }
            } else {
                dispatcher.state = 1
                // If context is null, the debug flag and process tag keep their prior values and
                // file logging is skipped.
                var context = dispatcher.context
                if (context != null) {
                    // 2 is ApplicationInfo.FLAG_DEBUGGABLE
                    val debuggable = try {
                        (context.applicationInfo.flags and 2) != 0
                    } catch (e: Exception) {
                        if (logEnabled) {
                            DnsLog.log(4, "DLog", "readDebugModel", e)
                        }
                        false
                    }
                    if (logEnabled) {
                        DnsLog.debug("DLog", "readDebugModel: $debuggable")
                    }
                    DnsLog.debugMode = debuggable
                    context = context.applicationContext
                    val hostPackage = context.packageName
                    // The tag is the text after the last dot, e.g. "com.vivo.familycare.widget"
                    // gives "widget"; a name with no dot, or only a leading dot, is used whole.
                    val lastDot = hostPackage.lastIndexOf(".")
                    if (lastDot > 0) {
                        DnsLog.processTag = hostPackage.substring(lastDot + 1)
                    } else {
                        DnsLog.processTag = hostPackage
                    }
                }
                // The null check runs inside a lock on DnsLog's class, so concurrent starts create
                // at most one FileLogger.
                if (DnsLog.fileLogEnabled && context != null) {
                    synchronized(DnsLog::class.java) {
                        if (DnsLog.fileLogger == null) {
                            val logDir = context.getExternalFilesDir("http-dns-log")
                            // The log directory must exist or be creatable; otherwise no file
                            // logger is made and only a logcat error is written.
                            if (logDir != null && (logDir.exists() || logDir.mkdirs())) {
                                val lock = FileLogger.lock
                                val file = File(logDir, "main.log")
                                val tag = DnsLog.processTag
                                val fileLogger = FileLogger()
                                // 5242880 is 5 × 1024 × 1024; the clamped size below replaces it.
                                fileLogger.maxSize = 5242880L
                                fileLogger.enabled = true
                                fileLogger.file = file
                                fileLogger.tag = tag
                                val unit = TimeUnit.SECONDS
                                val queue = LinkedBlockingQueue<Runnable>()
                                // A single thread with an unbounded FIFO queue writes log entries
                                // in submission order.
                                fileLogger.executor = ThreadPoolExecutor(1, 1, 60L, unit, queue)
                                DnsLog.fileLogger = fileLogger
                                // log file size in MB, kept between 5 and 100
                                var sizeMb = DnsLog.fileLogSizeMb
                                if (sizeMb < 5) {
                                    sizeMb = 5
                                }
                                // Worked example: a size of 3 becomes 5, giving 5242880 bytes; a
                                // size of 250 becomes 100, giving 104857600 bytes.
                                fileLogger.maxSize = (if (sizeMb > 100) 100 else sizeMb) * 1024 * 1024L
                            } else {
                                Log.e("DLog", "file does not exist!")
                            }
                        }
                    }
                }
                dispatcher.appInfo = AppInfo(dispatcher.context)
                // The rest of the SDK setup is handed to InitTask through the dispatcher's
                // executor.
                dispatcher.executor.execute(InitTask(dispatcher, arrayOf<Any>(), this))
            }
            (httpDnsService.store as ConcurrentHashMap<String, Any>).put(currentPackage, dispatcher)
        }
        OkHttpUtils.init(this)
        val noNetworkAuthority = CommonOperation.init(this)
        // Push also needs a connection at this moment and is not retried here; data collection and
        // launcher state start whenever init returned true.
        if (noNetworkAuthority) {
            if (NetworkUtils.isNetworkConnected(this)) {
                PushManagerImpl.init(this)
                FCWLogUtil.d(TAG, "push is initialized")
            } else {
                FCWLogUtil.d(TAG, "push return because no network")
            }
            DataCollectCenter.selfInit(this)
            VivoLauncherStateManager.initStateManager(this, null)
            // The starting fold state is recorded so onConfigurationChanged can spot a real
            // change.
            lastFoldState = DeviceUtil.isNexInnerScreen(this);
            FCWLogUtil.d(TAG, "onCreate: vCode is initialized")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fold handling applies only on foldable devices in the 5/6 desktop layout, and only in
        // the com.vivo.familycare.widget process. The widget service is told only when the
        // inner-screen state actually flips.
        if (DeviceUtil.isFoldable && VivoLauncherStateManager.is5and6DesktopLayout(this)) {
            val processName = CommonUtil.getProcessName(applicationContext)
            if (TextUtils.equals(processName, "com.vivo.familycare.widget")) {
                val nexInnerScreen = DeviceUtil.isNexInnerScreen(this)
                if (lastFoldState != nexInnerScreen) {
                    lastFoldState = nexInnerScreen
                    FCWLogUtil.d(TAG, "onConfigurationChanged fold is changed")
                    FcWidgetViewServiceModel.getInstance().foldScreenChanged(nexInnerScreen)
                }
            }
        }
        // The restart broadcast goes to ConstUtils.COMPONENT_NAME on every configuration change,
        // whatever the checks above decided.
        val intent = Intent()
        intent.action = "com.vivo.familycare.widget.restart"
        intent.component = ConstUtils.COMPONENT_NAME
        sendBroadcast(intent)
    }
}
