/*
 * Runs background work on a process-wide singleton that builds three thread pools at load time: a
 * common pool, a scheduled pool and a cache pool that grows on demand. ThreadPoolManager derives
 * pool sizes from the CPU count and passes them to ThreadPoolProxy, which creates each pool
 * through DefaultThreadFactory. Callers reach the pools only through instance().start(), which
 * submits to the cache pool.
 */
package com.vivo.familycare.widget.manager

import com.vivo.common.util.FCWLogUtil
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

class ThreadPoolManager private constructor() {
    private var keepAliveTime: Long = 0
    private val cpuCount = Runtime.getRuntime().availableProcessors()
    /**
     * Clamped to 2..4 threads. With 8 CPUs, min(7, 4) gives 4. With 2 CPUs, min(1, 4) gives 1,
     * which max raises to 2.
     */
    private val corePoolSize = max(2, min(cpuCount - 1, CORE_POOL_MAX_SIZE))
    private val maxPoolSize: Int = (cpuCount * 2 + 1)
    private val executor: ThreadPoolExecutor?
    private val scheduledExecutorService: ScheduledExecutorService
    private val cacheExecutor: ThreadPoolExecutor?

    init {
        // keepAliveTime is still 0 here and is passed to the common pool in milliseconds.
        val proxy = ThreadPoolProxy(corePoolSize, maxPoolSize, keepAliveTime)
        executor = proxy.initPool()
        scheduledExecutorService = proxy.initScheduledPool()
        cacheExecutor = proxy.initCachePool()
        FCWLogUtil.i(TAG, "init(), corePoolSize=$corePoolSize, maxPoolSize=$maxPoolSize")
    }

    fun start(runnable: Runnable) : Future<*> {
        // The cache pool is created in init, so the !! holds. The returned Future captures any
        // exception the runnable throws instead of passing it to the caller.
        return cacheExecutor!!.submit(runnable)
    }
    class DefaultThreadFactory(private val namePrefix: String) : ThreadFactory {
        private val threadNumber = AtomicInteger(1)
        private val group: ThreadGroup

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
        }

        /**
         * A new thread takes its daemon status and priority from the thread that creates it, so
         * both are reset here. Names run prefix plus 1, 2, ... per factory, for example
         * fc-cache-T-1. A stack size of 0 leaves the choice to the VM.
         */
        override fun newThread(r: Runnable): Thread {
            val t = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)
            if (t.isDaemon) t.isDaemon = false
            if (t.priority != Thread.NORM_PRIORITY) t.priority = Thread.NORM_PRIORITY
            return t
        }
    }

    class ThreadPoolProxy {
        private var mPool: ThreadPoolExecutor? = null
        private var mCachePool: ThreadPoolExecutor? = null
        private var mScheduledPool: ScheduledThreadPoolExecutor? = null
        private val mCorePoolSize: Int
        private val mMaximumPoolSize: Int
        private val mKeepAliveTime: Long

        constructor(
            corePoolSize: Int, maximumPoolSize: Int,
            keepAliveTime: Long
        ) {
            mCorePoolSize = corePoolSize
            mMaximumPoolSize = maximumPoolSize
            mKeepAliveTime = keepAliveTime
        }

        fun initCachePool(): ThreadPoolExecutor? {
            // Reuses the pool unless it was never made or has been shut down. Core size 0 with a
            // SynchronousQueue hands each task straight to an idle thread or a new one, with no
            // upper limit. Idle threads exit after 30 seconds.
            if (mCachePool == null || mCachePool!!.isShutdown) {
                val threadFactory = DefaultThreadFactory("fc-cache-T-")
                val mLinkedBlockingQueue: BlockingQueue<Runnable> = SynchronousQueue()
                mCachePool = ThreadPoolExecutor(0,Integer.MAX_VALUE,30L,TimeUnit.SECONDS,mLinkedBlockingQueue,threadFactory)
            }
            return mCachePool
        }

        fun initPool(): ThreadPoolExecutor? {
            if (mPool == null || mPool!!.isShutdown) {
                val threadFactory = DefaultThreadFactory("fc-common-T-")
                // With an unbounded queue, tasks wait once the core threads are busy, so the pool
                // does not grow toward mMaximumPoolSize.
                val mLinkedBlockingQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
                mPool = ThreadPoolExecutor(mCorePoolSize,mMaximumPoolSize,mKeepAliveTime,
                        TimeUnit.MILLISECONDS,mLinkedBlockingQueue,threadFactory)
            }
            return mPool
        }

        fun initScheduledPool() : ScheduledThreadPoolExecutor {
            if (mScheduledPool == null || mScheduledPool!!.isShutdown) {
                val threadFactory = DefaultThreadFactory("fc-scheduled-T-")
                mScheduledPool = ScheduledThreadPoolExecutor(mCorePoolSize, threadFactory)
            }
            return mScheduledPool!!
        }
    }

    companion object {
        private const val TAG = "ThreadPoolManager"

        /**
         * Created eagerly when the companion is initialized, so all three pools already exist when
         * instance() returns.
         */
        @Volatile
        private var sInstance = ThreadPoolManager()
        private const val CORE_POOL_MAX_SIZE = 4

        fun instance(): ThreadPoolManager {
            return sInstance
        }
    }
}
