/*
 * Plays a widget's character animation frame by frame: frames come either from drawable resource
 * ids or from image files on disk, are decoded on one background thread, and each is posted to the
 * main thread. Status updates from showStatusChangedAnimation or doPendingAnimation go through
 * doOnAnimation. It picks built-in or downloaded frames by device type, gender, status and layout
 * size, and records what was last played so repeats are skipped. Each run fades this view out and
 * hands the first frame to a StartAnimTransitionListener, streams the remaining frames to that
 * listener, then shows the last frame here at full alpha. Requests made while the widget is hidden
 * or paused are stored and replayed when both flags allow. Clicks open the companion app, a
 * bundled installer, or a store page.
 */
package com.vivo.familycare.widget.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RemoteViews
import androidx.appcompat.widget.AppCompatImageView
import com.evmerel.widget.common.IVivoWidgetBase
import com.evmerel.widget.common.util.detector.DetectManager
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.AnimTransitionInterface
import com.vivo.familycare.widget.R
import com.vivo.familycare.widget.util.ActivityUtils
import com.vivo.familycare.widget.util.AnimResourceUtils
import com.vivo.familycare.widget.util.PackageUtil
import com.vivo.familycare.widget.util.ServiceUtils
import com.vivo.familycare.widget.util.ViewUtils
import com.vivo.familycare.widget.util.isDayOrNight
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@RemoteViews.RemoteView
@SuppressLint("SecDev_Quality_DR_22")
class FrameAnimImageView : AppCompatImageView, AnimTransitionInterface.EndAnimTransitionListener, IVivoWidgetBase {
    /**
     * Only one worker thread, so decode-and-stream passes run one at a time in submission order; a
     * new request queues behind a running one instead of overlapping it, and every Thread.sleep in
     * the frame loop blocks only this thread.
     */
    private val mTp: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Every view change made from the worker is posted through this handler; onDetachedFromWindow
     * empties its queue, dropping frames and transitions not yet shown.
     */
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())
    private var mAppWidgetHostView: AppWidgetHostView? = null
    private var mResource: Resources? = null
    private var mContext: Context? = null
    /**
     * Reporting status string, logged on click; showUseNoDevice sets it to "2" or "3" depending on
     * isDayOrNight.
     */
    private var mCurrentStatus = "4"
    /**
     * Written only by checkAndSetTooDarkBg, and only for the special status (7 on pad, 6 on
     * phone).
     */
    var isDarkResourceReady: Boolean = false
    private var mCommunicationListener: WidgetViewPager.CommunicationListener? = null
    /**
     * Read from the duration styled attribute in init; stays 0 when the attribute is absent or
     * reading fails.
     */
    private var duration = 0 //动画时长
    private var mStartAnimTransitionListener: AnimTransitionInterface.StartAnimTransitionListener? = null
    /**
     * Replaced on every initReuseBitmap call with options whose inBitmap is a blank buffer
     * matching the last fully decoded frame; later decodes with these options write into that
     * buffer instead of allocating. Set to null on detach, which sends the frame loop back to full
     * decodes.
     */
    private var mBitmapOptions: BitmapFactory.Options? = null // BitmapFactory复用使用
    /**
     * Cached inner-screen check; onConfigurationChanged compares it with a fresh check to notice a
     * screen switch.
     */
    private var isNex = false
    /**
     * Host method resolved by reflection in onAttachedToWindow; stays null when no launcher host
     * view is found, and notifyLauncherToInterceptHorizontalSlide then does nothing.
     */
    private var mOnCommandToLauncherExtraMethod: Method? = null
    /**
     * Set by updateWidgetId and refreshed from the listener on every touch down; while null, no
     * intercept request is sent.
     */
    private var mWidgetId: Int? = null

    /**
     * Each constructor stores the context before calling init, because init reads mContext when it
     * loads the styled attributes.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init(context, attrs)
    }

    /**
     * Tries three routes in order: start the installed app by its action, else offer the bundled
     * APK through the install declaration dialog, else open the store page. Only the first route
     * sends a click report.
     */
    private fun checkFamilyCareAppInstalled() {
        val isInstalled = PackageUtil.isAppInstalled(mContext!!, "com.vivo.familycare")
        FCWLogUtil.d(TAG, "checkFamilyCareAppInstalled: $isInstalled")
        if (isInstalled) {
            FCWLogUtil.d(TAG, "onClick jump to MainApp: $childAccount")
            val intent = Intent("com.vivo.familycare.action.start")
            // The view's context need not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(START_FC_FROM_WIDGET, true)
            // childAccount stays null until setChildAccount is called, so the extra may carry
            // null.
            intent.putExtra(CURRENT_CHILD_ACCOUNT_FROM_WIDGET, childAccount)
            if (mContext != null) {
                mContext!!.startActivity(intent)
            }
            FCWLogUtil.d(TAG, "onClick jump to MainApp: $" + isAttachToHealth + " " + mCurrentStatus)
            // The report status is built from the device type, current use status and login status
            // last recorded by showStatusChangedAnimation or injectCacheData, together with
            // whether the host passes the isAttachToHealth check.
            ServiceUtils.reportWidgetClicked(context, ServiceUtils.getReportStatus(mDeviceType, mCurrentUseStatus, mLoginStatus), isAttachToHealth)
        } else {
            val isApkExists = PackageUtil.isApkExists("system/custom/app/FamilyCare/FamilyCare.apk")
            FCWLogUtil.d(TAG, "checkFamilyCareAppInstalled, isApkExists: $isApkExists")
            if (isApkExists) {
                ActivityUtils.startInstallDeclarationDialogActivity(context, "system/custom/app/FamilyCare/FamilyCare.apk")
            } else {
                gotoAppStore()
            }
        }
    }

    /**
     * 初始化
     *
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        FCWLogUtil.d(TAG, "init start")
        try {
            FCWLogUtil.d(TAG, "init: get property")
            // A view built in code passes null attrs; the array then holds no value and duration
            // falls back to 0. Any failure here is only logged, so init still sets up resources
            // and the click listener.
            val array = mContext!!.obtainStyledAttributes(attrs, R.styleable.FrameAnimImageView)
            duration = array.getInt(R.styleable.FrameAnimImageView_duration, 0)
            array.recycle()
        } catch (e: Exception) {
            FCWLogUtil.d(TAG, e.message ?: "")
        }
        mResource = context.resources
        isNex = DeviceUtil.isNexInnerScreen(context)
        // Touch clicks and the host's onClick() callback both go through onClickEvent, so both
        // follow the same launch route.
        setOnClickListener { onClickEvent() }
        // Default spoken label; setLastLogin and setContentDescriptionByStatus overwrite it later.
        contentDescription = context.getString(R.string.app_name_in_launcher)
    }

    /**
     * Only a false login state changes the label (app name plus the not-logged-in text); passing
     * true records the state but leaves the current label unchanged.
     */
    fun setLastLogin(loginState: Boolean) {
        mLoginStatus = loginState
        if (loginState == false) {
            contentDescription = "${context.getString(R.string.app_name_in_launcher)}${context.getString(R.string.not_login_device)}"
        }
    }

    /**
     * Pad statuses 1–10 map to the matching pad_use_status string. Every other device type, null
     * included, uses a shifted table: 1→1, 2→3, 3→4, 4→5, 5→6, 6→7. For example, phone status 4
     * reads pad_use_status_5. Null or unlisted statuses fall back to pad_use_status_100 in both
     * tables.
     */
    fun setContentDescriptionByStatus(deviceType: String?, status: Int?) {
        contentDescription = when(deviceType) {
            "pad" -> {
                when(status)  {
                    1 ->
                        context.getString(R.string.pad_use_status_1)
                    2 ->
                        context.getString(R.string.pad_use_status_2)
                    3 ->
                        context.getString(R.string.pad_use_status_3)
                    4 ->
                        context.getString(R.string.pad_use_status_4)
                    5 ->
                        context.getString(R.string.pad_use_status_5)
                    6 ->
                        context.getString(R.string.pad_use_status_6)
                    7 ->
                        context.getString(R.string.pad_use_status_7)
                    8 ->
                        context.getString(R.string.pad_use_status_8)
                    9 ->
                        context.getString(R.string.pad_use_status_9)
                    10 ->
                        context.getString(R.string.pad_use_status_10)
                    else ->
                        context.getString(R.string.pad_use_status_100)
                }
            }
            else -> {
                when (status) {
                    1 ->
                        context.getString(R.string.pad_use_status_1)
                    2 ->
                        context.getString(R.string.pad_use_status_3)
                    3 ->
                        context.getString(R.string.pad_use_status_4)
                    4 ->
                        context.getString(R.string.pad_use_status_5)
                    5 ->
                        context.getString(R.string.pad_use_status_6)
                    6 ->
                        context.getString(R.string.pad_use_status_7)
                    else ->
                        context.getString(R.string.pad_use_status_100)
                }
            }
        }
    }

    // 执行普通动画并保存到复用Bitmap中
    private fun doOnAnimationActually(drawableIds: IntArray) {
        FCWLogUtil.d(TAG, "doOnAnimationActually drawables")
        // While the widget is hidden or animation is paused, nothing is decoded; the ids are
        // parked in mDrawableIds with pendingPlayType 1 for playPendingAnimation to replay. Only
        // the latest deferred request is kept.
        if (!widgetVisible || !animationAvailable) {
            pendingPlayType = 1
            mDrawableIds = drawableIds
        } else {
            FCWLogUtil.d(TAG, "doOnAnimationActually " + drawableIds.size)
            pendingPlayType = 0
            // Runs on the single worker: decode frame 0, post the fade-out and the transition
            // start, wait, then stream frames 1..n-1. An empty array makes drawableIds[0] throw;
            // the exception is logged and the finally block runs with a null last frame.
            mTp.execute {
                try {
                    DetectManager.getInstance().frameDetectBegin("trace_mUpAnimator", true)
                    val firstBitmap = initReuseBitmap(drawableIds[0])
                    mMainHandler.post {
                        // Fades this view from 1 to 0 over 500 ms so that the listener's
                        // transition, started 200 ms later, covers it.
                        val alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
                        alphaAnim.duration = 500
                        alphaAnim.start()
                        // The 200 ms delay here matches the worker's Thread.sleep(200) below, so
                        // streamed frames begin arriving about when the listener starts the
                        // transition with frame 0.
                        mMainHandler.postDelayed({
                            mStartAnimTransitionListener?.startAnimTransition(firstBitmap, 1, drawableIds, emptyList())
                        }, 200)
                    }
                    Thread.sleep(200)
                    // The loop skips index 0, which the transition already holds, and finishes by
                    // showing the last frame in this view.
                    doAnimWithCallback(1, drawableIds, emptyList())
                } catch (e: Exception) {
                    FCWLogUtil.e(TAG, "doOnAnimationActually-ids-firstBitmap error: " + e.message)
                } finally {
                    // Runs after success and after failure alike: it re-decodes the last frame and
                    // lets checkAlphaAndVisibility restore the view only if it is still faded or
                    // hidden, so a failed pass does not leave the widget blank.
                    val lastBitmap = drawableIds.lastOrNull()?.let { initReuseBitmap(it) }
                    checkAlphaAndVisibility(lastBitmap)
                }
                DetectManager.getInstance().frameDetectEnd("trace_mUpAnimator")
            }
        }
    }

    // 初始化复用Bitmap
    private fun initReuseBitmap(resId: Int): Bitmap {
        // Fully decodes resId, then allocates a blank bitmap of the same width, height and config
        // as the reuse target for later frames. The decoded bitmap is returned, not the blank one,
        // so the caller can show this frame while following frames decode into the buffer. A null
        // config makes config!! throw, and that exception reaches the caller.
        val lastBitmap = BitmapFactory.decodeResource(mResource, resId)

        val reuseBitmap =
            Bitmap.createBitmap(lastBitmap.width, lastBitmap.height, lastBitmap.config!!)
        mBitmapOptions = BitmapFactory.Options().apply {
            inBitmap = reuseBitmap
            inMutable = true
            inSampleSize = 1
        }
        return lastBitmap
    }

    // 执行自定义动画并保存到复用Bitmap中
    private fun doOnAnimationActually(files: List<String>, needTransition: Boolean = true) {
        FCWLogUtil.d(TAG, "doOnAnimationActually " + files.size + ", needTransition: " + needTransition)
        // Deferred file requests copy the list into mFileList (cleared first) and set
        // pendingPlayType 2, so only the latest deferred file list is replayed.
        if (!widgetVisible || !animationAvailable) {
            pendingPlayType = 2
            FCWLogUtil.d(TAG, "need pending animation " + pendingPlayType)
            mFileList.clear()
            mFileList.addAll(files)
            FCWLogUtil.d(TAG, "need pending animation " + mFileList.size)
        } else {
            pendingPlayType = 0
            FCWLogUtil.d(TAG, "doOnAnimationActually " + files.size)
            // Same sequence as the drawable version, except that needTransition false skips the
            // listener's transition: the listener is only made visible, and frames stream straight
            // to it while this view fades.
            mTp.execute {
            try {
                var index = 0
                // 跳过为空的路径
                while (files[index] == null) {
                    index++
                }
                val firstBitmap = initReuseBitmap(files[index])
                mMainHandler.post {
                    val alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
                    alphaAnim.duration = 500
                    alphaAnim.start()
                    if (needTransition) {
                        mMainHandler.postDelayed({
                            mStartAnimTransitionListener?.startAnimTransition(firstBitmap, 2, intArrayOf(), files)
                        }, 200)
                    } else {
                        mMainHandler.post {
                            mStartAnimTransitionListener?.setVisible()
                        }
                    }
                }
                Thread.sleep(200)
                doAnimWithCallback(2, intArrayOf(), files)
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, "doOnAnimationActually-files-firstBitmap error: " + e.message)
            } finally {
                // runCatching keeps an unreadable last path from throwing inside finally; the
                // bitmap is then null, and alpha and visibility are still restored without
                // replacing the current image.
                val lastBitmap = files.lastOrNull()?.let { runCatching { initReuseBitmap(it) }.getOrNull() }
                checkAlphaAndVisibility(lastBitmap)
            }
            }
        }
    }

    /**
     * Called on the worker thread. It posts a restore only when alpha is not 1 or the view is not
     * VISIBLE: show the last frame if one was decoded, return to full opacity, and hide the
     * listener's view.
     */
    private fun checkAlphaAndVisibility(lastBitmap: Bitmap?) {
        FCWLogUtil.d(
            TAG, "checkAlphaAndVisibility, lastBitmap == null ? " + (lastBitmap == null) +
                    ", alpha:" + alpha +
                    ", visibility: " + visibility
        )
        try {
            if (alpha != 1f || visibility != VISIBLE) {
                mMainHandler.post {
                    if (lastBitmap != null) {
                        setImageBitmap(lastBitmap)
                    }
                    alpha = 1f
                    visibility = VISIBLE
                    mStartAnimTransitionListener?.setVisibleGone()
                }
            }
        } catch (e: Throwable) {
            FCWLogUtil.e(TAG, "doAnimWithCallback set last file error: " + e.message)
        }
    }


    /**
     * Same as the resource version but decodes a file path. decodeFile returns null for a missing
     * or undecodable file, and reading its width then throws, so callers rely on their own
     * exception handling.
     */
    private fun initReuseBitmap(resId: String): Bitmap {
        val lastBitmap = BitmapFactory.decodeFile(resId)

        val reuseBitmap =
            Bitmap.createBitmap(lastBitmap.width, lastBitmap.height, lastBitmap.config!!)
        mBitmapOptions = BitmapFactory.Options().apply {
            inBitmap = reuseBitmap
            inMutable = true
            inSampleSize = 1
        }
        return lastBitmap
    }

    /**
     * 实际动作
     *
     */
    private fun doAnimWithCallback(type: Int, drawableIds: IntArray, files: List<String>) {
        FCWLogUtil.d(TAG, "doAnimWithCallback")
        when (type) {
            1 -> {
                try {
                    Thread.sleep(THREAD_SLEEP_TIME)
                    for ((index, id) in drawableIds.withIndex()) {
                        if (index == 0) continue
                        // With no reusable buffer, for example after detach cleared the options,
                        // the frame is fully decoded and a new buffer is allocated for the frames
                        // that follow.
                        if (mBitmapOptions?.inBitmap?.isRecycled == true || mBitmapOptions?.inBitmap == null) {
                            setBitmapToImageView(this.initReuseBitmap(id), index, drawableIds.size)
                            Thread.sleep(THREAD_SLEEP_TIME)
                            continue
                        }
                        try {
                            // Decoding into inBitmap throws IllegalArgumentException when the
                            // frame does not fit the buffer; the catch then decodes fully, and
                            // initReuseBitmap resizes the buffer to this frame.
                            val bitmp = BitmapFactory.decodeResource(mResource, id, mBitmapOptions)
                            setBitmapToImageView(bitmp, index, drawableIds.size)
                        } catch (e: IllegalArgumentException) {
                            FCWLogUtil.e(TAG, "doOnAnimationActually-ids error: " + e.message)
                            setBitmapToImageView(this.initReuseBitmap(id), index, drawableIds.size)
                        }
                        Thread.sleep(THREAD_SLEEP_TIME)
                    }
                } catch (e: InterruptedException) {
                    FCWLogUtil.e(TAG, "doOnAnimationActually-ids error: " + e.message)
                    // Re-setting the interrupt flag keeps the interruption visible to the worker;
                    // the remaining frames are dropped and the last frame is shown directly at
                    // full alpha.
                    Thread.currentThread().interrupt()
                    val newBmp = this.initReuseBitmap(drawableIds[drawableIds.size - 1])
                    mMainHandler.post {
                        setImageBitmap(newBmp)
                        alpha = 1f
                        mStartAnimTransitionListener?.setVisibleGone()
                    }
                }
            }
            2 -> {
                try {
                    Thread.sleep(THREAD_SLEEP_TIME)
                    for ((i, s) in files.withIndex()) {
                        if (i == 0) continue
                        // Empty paths are skipped. If the last entry is empty,
                        // setBitmapToImageView never sees index size-1, and only the caller's
                        // checkAlphaAndVisibility brings the view back.
                        if (s.isNullOrEmpty()) continue
                        if (mBitmapOptions == null || mBitmapOptions?.inBitmap == null || mBitmapOptions?.inBitmap!!.isRecycled) {
                            setBitmapToImageView(this.initReuseBitmap(s), i, files.size)
                            Thread.sleep(THREAD_SLEEP_TIME)
                            continue
                        }
                        try {
                            val bmpTemp = BitmapFactory.decodeFile(s, mBitmapOptions)
                            // A null result from decodeFile falls back to a full decode; if that
                            // also fails, its exception leaves this method and is logged by
                            // doOnAnimationActually.
                            setBitmapToImageView(bmpTemp ?: this.initReuseBitmap(s), i, files.size)
                        } catch (e: IllegalArgumentException) {
                            FCWLogUtil.e(TAG, "doOnAnimationActually-files error: " + e.message)
                            setBitmapToImageView(this.initReuseBitmap(s), i, files.size)
                        }
                        Thread.sleep(THREAD_SLEEP_TIME)
                    }
                } catch (e: InterruptedException) {
                    FCWLogUtil.e(TAG, "doOnAnimationActually-files error: " + e.message)
                    Thread.currentThread().interrupt()
                    val newBmp = this.initReuseBitmap(files[files.size - 1])
                    mMainHandler.post {
                        setImageBitmap(newBmp)
                        alpha = 1f
                        mStartAnimTransitionListener?.setVisibleGone()
                    }
                }
            }
        }
    }

    /**
     * Every frame is posted in order: this view is hidden and the bitmap goes to the listener.
     * Only index size-1 (for example, 29 of 30) makes this view visible with that bitmap at full
     * alpha and hides the listener. With reuse active, later frames share one buffer that the
     * worker overwrites with the next decode.
     */
    private fun setBitmapToImageView(bitmp: Bitmap, index: Int, size: Int) {
        mMainHandler.post {
            visibility = GONE
            mStartAnimTransitionListener?.setBitmap(bitmp)
            if (index == size - 1) {
                visibility = VISIBLE
                setImageBitmap(bitmp)
                alpha = 1f
                mStartAnimTransitionListener?.setVisibleGone()
            }
        }
    }

    /**
     * Transition-end callback: restores alpha, then runs the frame loop, sleeps included, on
     * whichever thread invokes this method; no checkAlphaAndVisibility step follows here.
     */
    override fun endAnimTransition(type: Int, drawableIds: IntArray, files: List<String>) {
        FCWLogUtil.d(TAG, "endAnimTransition")
        alpha = 1f
        doAnimWithCallback(type, drawableIds, files)
    }

    /**
     * Drawable ids of the last deferred request; read only when pendingPlayType is 1.
     */
    private var mDrawableIds: IntArray? = null
    /**
     * File paths of the last deferred request; read only when pendingPlayType is 2.
     */
    private var mFileList = mutableListOf<String>()

    // 1：播放drawable，2：播放File，
    private var pendingPlayType = 0
    /**
     * Playback needs both this flag and widgetVisible to be true; onWidgetStateChange toggles
     * them.
     */
    private var animationAvailable = true
    private var widgetVisible = true

    // gender + deviceType = 更新的状态 || 动画状态
    private var mLastAnimGender = "m"
    /**
     * Last status played per device key "pad" or "phone". Playing on one key stores -1 under the
     * other, so switching device type never counts as a repeat. It is cleared whenever a general
     * animation (99 or 100) plays, on gender change and on child logout.
     */
    private var mLastAnimStatusMap = mutableMapOf<String, Int?>()
    /**
     * Set to 99 or 100 after a general animation, null after a per-device one. Starting at 99
     * means a first phone male 2*2 status-99 request is skipped unless changeSize is true.
     */
    private var mLastGeneralStatus: Int? = 99
    /**
     * Last status from showStatusChangedAnimation; used for click reports and replayed by
     * onConfigurationChanged.
     */
    private var mCurrentUseStatus = 99
    /**
     * Device type that doPendingAnimation passes to doOnAnimation, last set by
     * showStatusChangedAnimation.
     */
    private var mDeviceType: String = "phone"
    private var mCurrentRole: String? = null
    private var mLoginStatus: Boolean = false

    fun setCommunicationListener(mCommunicationListener: WidgetViewPager.CommunicationListener?) {
        this.mCommunicationListener = mCommunicationListener
    }

    fun setStartAnimTransitionListener(mStartAnimTransitionListener: AnimTransitionInterface.StartAnimTransitionListener?) {
        this.mStartAnimTransitionListener = mStartAnimTransitionListener
    }

    private fun onClickEvent() {
        checkFamilyCareAppInstalled()
    }

    override fun onClick() {
        onClickEvent()
    }

    /**
     * State 11 marks the widget hidden and 10 visible; 40 pauses animation and 41 resumes it;
     * other codes are ignored. Becoming visible or resumed replays the stored request only when
     * the other flag also allows it. The replay resets pendingPlayType to 0 once it proceeds.
     */
    override fun onWidgetStateChange(widgetState: Int, data: Bundle?) {
        when (widgetState) {
            11 -> {
                widgetVisible = false
            }
            10 -> {
                widgetVisible = true
                if (animationAvailable && pendingPlayType > 0) {
                    playPendingAnimation(pendingPlayType)
                }
            }
            40 -> {
                animationAvailable = false
            }
            41 -> {
                animationAvailable = true
                if (widgetVisible && pendingPlayType > 0) {
                    playPendingAnimation(pendingPlayType)
                }
            }
        }
    }

    /**
     * Acts only when the isAttachToHealth check passes. Logged out, it shows the static default
     * frame for the last gender. Logged in, it replays only when the inner-screen state changed,
     * with changeSize true so the repeat checks do not skip the same status at the new size.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        FCWLogUtil.d(TAG, "onConfigurationChanged ${newConfig?.orientation} ")
        if (isAttachToHealth) {
            if (!mLoginStatus) {
                setDefaultFrame(mLastAnimGender)
            } else {
                if (isNex != DeviceUtil.isNexInnerScreen(context)) {
                    isNex = DeviceUtil.isNexInnerScreen(context)
                    doPendingAnimation(mCurrentUseStatus, mLastAnimGender, mDeviceType, true)
                }
            }
        }
    }

    override fun onWidgetColorChange(color: String?, data: Bundle?) {
    }

    /**
     * 播放上次缓存的动画
     *
     */
    private fun playPendingAnimation(pendingType: Int) {
        FCWLogUtil.d(TAG, "playPendingAnimation " + pendingType)
        when (pendingType) {
            1 -> {
                if (mDrawableIds != null) {
                    doOnAnimationActually(mDrawableIds!!)
                }
            }
            2 -> {
                doOnAnimationActually(mFileList.toList())
                FCWLogUtil.d(TAG, "playPendingAnimation mFileList.clear")
            }
            else -> {
            }
        }
    }

    override fun updateWidgetId(id: Int) {
        mWidgetId = id
    }

    private var childAccount: String? = null
    /**
     * Recomputed on every read. It is true when this view's own package is the checked host
     * package; otherwise the parent chain is walked up to the first AppWidgetHostView and that
     * view's package is compared. No host view, or any exception, gives false.
     */
    private val isAttachToHealth: Boolean
        private get() {
            try {
                if (context.packageName == "com.vivo.health") {
                    return true
                }
                FCWLogUtil.d(TAG, "is attach to health")
                var parent = parent
                while (parent != null) {
                    if (parent is AppWidgetHostView) {
                        val parentView = parent
                        val pkg = parentView.context.packageName
                        FCWLogUtil.d(TAG, "widget attach to $pkg")
                        return TextUtils.equals(pkg, "com.vivo.health")
                    }
                    parent = parent.getParent()
                }
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, "isAttachTo health error:" + e.message)
            }
            return false
        }

    /**
     * No deep shortcut data is provided.
     */
    override fun getWidgetDeepShortcutsData(): String {
        return ""
    }

    /**
     * Runs on every attach, so the reflected method always comes from the current host view's
     * class; it looks for a method taking (int, Bundle).
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FCWLogUtil.d(TAG, "onAttachedToWindow")
        val appWidgetHostView = ViewUtils.getLauncherAppWidgetHostView(this)
        mAppWidgetHostView = appWidgetHostView
        appWidgetHostView?.let {
            mOnCommandToLauncherExtraMethod = ViewUtils.reflectMethod(
                it.javaClass,
                "onCommandToLauncherExtra",
                *arrayOf(
                    Int::class.javaPrimitiveType!!,
                    Bundle::class.java
                )
            )
        }
    }

    /**
     * Only posted UI work is dropped; a task still running on the worker continues, and its next
     * frame finds null options and rebuilds them through initReuseBitmap.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FCWLogUtil.d(TAG, "onDetachedFromWindow")
        mMainHandler.removeCallbacksAndMessages(null)
        mBitmapOptions?.inBitmap = null
        mBitmapOptions = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            mWidgetId = mCommunicationListener?.getWidgetId()
            val childCount = mCommunicationListener?.getChildCount()
            if (childCount != null && childCount <= 1) {
                //通知桌面拦截横向滑动
                notifyLauncherToInterceptHorizontalSlide()
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Sends the widget id, the intercept flag and the flattened provider component to the host
     * through the reflected method with command 200. Nothing is sent without a widget id or a
     * resolved method; invocation errors are logged.
     */
    private fun notifyLauncherToInterceptHorizontalSlide() {
        FCWLogUtil.d(TAG, "notifyLauncherToInterceptHorizontalSlide: $mWidgetId")
        mWidgetId?.let {
            val configBundle = Bundle()
            configBundle.putInt("widgetId", it)
            configBundle.putBoolean("horizontal_intercepted", true)
            configBundle.putString(
                "provider",
                ComponentName(
                    "com.vivo.familycare.widget",
                    "com.vivo.familycare.widget.atomwidget.FamilyCareWidget22"
                ).flattenToString()
            )
            try {
                FCWLogUtil.d(TAG,"notifyLauncherToInterceptHorizontalSlide, mOnCommandToLauncherExtraMethod: $mOnCommandToLauncherExtraMethod")
                if (mOnCommandToLauncherExtraMethod != null) {
                    mOnCommandToLauncherExtraMethod?.invoke(
                        mAppWidgetHostView,
                        200,
                        configBundle
                    )
                }
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, e.message ?: "mOnCommandToLauncherExtraMethod invoke error")
            }
        }
    }

    /**
     * Clearing the per-device memory makes the next status play even if it equals the last one.
     */
    fun setChildLogOut() {
        mLastAnimStatusMap.clear()
    }

    fun setChildAccount(childAccount: String) {
        this.childAccount = childAccount
    }

    /**
     * A null or "s" gender becomes "m". A null newStatus or deviceType throws at the !!. A gender
     * change resets the memory and always plays; the same gender plays only when the status
     * differs from the one stored for that device key. Other device types just record the fields.
     * Example: phone, last gender "m", new "f" with status 3 → map cleared, status 3 played.
     * doOnAnimation applies its own repeat checks as well.
     */
    fun showStatusChangedAnimation(gender: String?, deviceType: String?, lastStatus: Int?, newStatus: Int?, loginStatus: Boolean) {
        FCWLogUtil.d(TAG, "showStatusChangedAnimation: gender: $gender, deviceType: $deviceType, lastStatus: $lastStatus, currentStatus: $newStatus, mLastAnimStatus: $mLastAnimStatusMap, mLastGeneralStatus: $mLastGeneralStatus, lastGender: $mLastAnimGender")
        val genderNew = if (gender == null || gender == "s") "m" else gender
        mCurrentUseStatus = newStatus!!
        mDeviceType = deviceType!!
        mLoginStatus = loginStatus
        if (deviceType == "pad") {
            if (genderNew != mLastAnimGender) { //当前的性别和上次播放的性别不同
                mLastAnimGender = genderNew
                mLastAnimStatusMap.clear()
                mLastGeneralStatus = null
                doOnAnimation(mContext!!, newStatus, genderNew, "pad")
            } else { // 性质相同，需要判断状态并播放动画
                if (newStatus != mLastAnimStatusMap["pad"]) {
                    doOnAnimation(mContext!!, newStatus, genderNew, "pad")
                }
            }
        } else if (deviceType == "phone") {
            if (genderNew != mLastAnimGender) { //当前的性别和上次播放的性别不同
                mLastAnimGender = genderNew
                mLastAnimStatusMap.clear()
                mLastGeneralStatus = null
                doOnAnimation(mContext!!, newStatus, genderNew, "phone")
            } else {
                if (newStatus != mLastAnimStatusMap["phone"]) {
                    doOnAnimation(mContext!!, newStatus, genderNew, "phone")
                }
            }
        }
    }

    /**
     * Only the login state and role are stored; no animation is started.
     */
    fun injectCacheData(loginStatus: Boolean, parentRole: String?, skipRegister: Boolean?) {
        mLoginStatus = loginStatus
        mCurrentRole = parentRole
    }

    /**
     * A new gender resets mLastGeneralStatus so that the next general animation is not skipped as
     * a repeat.
     */
    fun showUseNoDevice(gender: String) {
        FCWLogUtil.d(TAG, "showUseNoDevice, gender: $gender")
        ServiceUtils.getChildDeviceType()
        if (gender != mLastAnimGender) {
            mLastAnimGender = gender
            mLastGeneralStatus = null
        }
        mCurrentStatus = if (isDayOrNight()) "2" else "3"
    }

    // 将设备使用状态转换为上报用的状态值
    private fun dataCollectTranslate(deviceType: String?, status: Int?) {
        if (deviceType == "pad") {
            mCurrentStatus = when (status) {
                1 -> "4"
                2 -> "5"
                3 -> "7"
                4 -> "6"
                5 -> "8"
                6, 7 -> "9"
                8 -> "11"
                9 -> "10"
                10 -> "12"
                else -> "4"
            }
        } else if (deviceType == "phone") {
            mCurrentStatus = when (status) {
                1 -> "4"
                2 -> "7"
                3 -> "6"
                4 -> "8"
                5, 6 -> "9"
                else -> "4"
            }
        }
        mCurrentStatus = if (isDayOrNight()) "2" else "3"
    }

    /**
     * Acts only for the special status (7 on pad, 6 on phone): the grandparent, when it is a
     * ViewPagerItemLayout, gets the dark UI if the resource is ready and the light UI otherwise.
     * Other statuses leave the UI and isDarkResourceReady unchanged.
     */
    private fun checkAndSetTooDarkBg(isPad: Boolean, status: Int, isResourceReady: Boolean) {
        if (isPad) {
            if (status == 7) {
                FCWLogUtil.d(TAG, "pad setTooDarkBg , isReady: " + isResourceReady)
                val parentLayout = parent?.parent as? ViewPagerItemLayout
                when (isResourceReady) {
                    true  -> parentLayout?.setDarkEnvUi()
                    else -> parentLayout?.setLightEnvUi()
                }
                isDarkResourceReady = isResourceReady
            }
        } else {
            if (status == 6) {
                FCWLogUtil.d(TAG, "phone setLightEnvUi ,isReady: $isResourceReady")
                val parentLayout = parent?.parent as? ViewPagerItemLayout
                when (isResourceReady) {
                    true  -> parentLayout?.setDarkEnvUi()
                    else -> parentLayout?.setLightEnvUi()
                }
                isDarkResourceReady = isResourceReady
            }
        }
    }

    private fun setDarkBlueBg(isPad: Boolean, status: Int) {
        val specialStatus = when  {
            isPad -> 7
            else -> 6
        }
        // Despite its name, this is true when the previous animation was not dark, meaning the
        // last status for this key was not the special one and the last general status was not
        // 100. It must be computed before the memory is updated.
        val hasSameStatusBefore = if (isPad) {
            val lastPadStatus = mLastAnimStatusMap["pad"]
            (lastPadStatus == null || lastPadStatus != specialStatus) &&
                    (mLastGeneralStatus != 100)
        } else {
            val lastPhoneStatus = mLastAnimStatusMap["phone"]
            (lastPhoneStatus == null || lastPhoneStatus != specialStatus) &&
                    (mLastGeneralStatus != 100)
        }
        // Example: phone last status 6, new status 3 → previous was dark and 3 is neither 6 nor
        // 100 → background reset to the gender default. Previous 3, new 6 → the dark background is
        // set.
        if (!hasSameStatusBefore) { // 上次已是深色背景
            if (status != specialStatus && status != 100) {
                mCommunicationListener?.resetBgByGender()
            }
        } else {
            if (status == specialStatus||status == 100) {
                mCommunicationListener?.setDarkBg()
            }
        }
    }

    /**
     * Used before animations that are never dark: resets the background when the last status on
     * this key was the special one or the last general status was 100.
     */
    private fun checkResetBgForGender(isPad: Boolean) {
        if (isPad) {
            val lastPadStatus = mLastAnimStatusMap["pad"]
            if ((lastPadStatus != null && lastPadStatus == 7)
                || (mLastGeneralStatus != null && mLastGeneralStatus == 100)) {
                mCommunicationListener?.resetBgByGender()
            }
        } else {
            val lastPhoneStatus = mLastAnimStatusMap["phone"]
            if ((lastPhoneStatus != null && lastPhoneStatus == 6)
                || (mLastGeneralStatus != null && mLastGeneralStatus == 100)) {
                mCommunicationListener?.resetBgByGender()
            }
        }
    }

    /**
     * 执行动画前背景收集和动画播放和背景设置的处理
     * @param context 上下文
     * @param status 设备状态
     * @param gender 性别
     * @param deviceType 设备类型
     * @param changeSize 尺寸改变
     */
    private fun doOnAnimation(context: Context, status: Int, gender: String, deviceType: String?, changeSize: Boolean = false) {
        FCWLogUtil.d(TAG, "doOnAnimation $status  $gender $deviceType")
        val isPad = deviceType == "pad"
        val index = if (mCommunicationListener?.isInHealthApp() == true && DeviceUtil.isNexInnerScreen(context)) {
            "4*2"
        } else {
            "2*2"
        }
        if (!isPad
            && (status == 1 || status == 99)
            && gender == "m"
                && index == "2*2") {
            when(status) {
                1 -> {
                    val lastPhoneStatus = mLastAnimStatusMap["phone"]
                    // The empty branch makes the same status without a size change a no-op.
                    if (lastPhoneStatus != null && status == lastPhoneStatus && !changeSize) {
                    } else {
                        checkResetBgForGender(false)
                        mLastAnimStatusMap["phone"] = status
                        // -1 under the other key ensures that a later pad request is never treated
                        // as a repeat of this phone one.
                        mLastAnimStatusMap["pad"] = -1
                        mLastGeneralStatus = null
                        doOnAnimationActually(
                            AnimResourceUtils.getBuiltInAnimResource(status, gender, isPad)
                        )
                    }
                }
                99 -> {
                    if (mLastGeneralStatus != null && mLastGeneralStatus == 99 && !changeSize) {
                    } else {
                        checkResetBgForGender(false)
                        doOnAnimationActually(
                            AnimResourceUtils.getBuiltInAnimResource(status, gender, isPad)
                        )
                        mLastGeneralStatus = 99
                        mLastAnimStatusMap.clear()
                    }
                }
            }
        } else if (isPad
            && status == 99
            && gender == "m" && index == "2*2") { // 只有PAD端
            if (mLastGeneralStatus == null || mLastGeneralStatus != 99 || changeSize) {
                checkResetBgForGender(true)
                doOnAnimationActually(
                    AnimResourceUtils.getBuiltInAnimResource(status, gender, isPad)
                )
                mLastGeneralStatus = 99
                mLastAnimStatusMap.clear()
            }
        } else {
            // Pad statuses 1 and 2 both depend on the status-1 resource, since both play the
            // status-1 frames below.
            val isTwoScreenTwoDay =
                if (isPad && (status == 2 || status == 1)) {
                    AnimResourceUtils.checkSpecificStatusResource(
                        context,
                        1,
                        gender,
                        isPad,
                        index
                    )
                } else {
                    AnimResourceUtils.checkSpecificStatusResource(
                        context,
                        status,
                        gender,
                        isPad,
                        index
                    )
                }
            val isStatusResourceLoading =
                AnimResourceUtils.checkSpecificResourceIsUnZipping(gender, status, deviceType?:"phone", index)
            FCWLogUtil.d(
                TAG,
                "coming here, isResourceReady: $isTwoScreenTwoDay, isResourceInUnZipping: $isStatusResourceLoading"
            )
            // Order matters: a missing resource is handled first, and the play branch needs the
            // resource to be present and not unzipping; present but unzipping matches neither
            // branch, so nothing happens.
            when {
                !isTwoScreenTwoDay -> {
                    val deviceName = if (isPad) {
                        "pad"
                    } else {
                        "phone"
                    }
                    // The special status switches to the light UI while its dark frames are not
                    // yet available.
                    checkAndSetTooDarkBg(isPad, status, false)
                    if (isPad && (status == 2 || status == 1)) {
                        ServiceUtils.getSpecificResourceInfo(
                            deviceName,
                            1,
                            gender,
                            1,
                            index
                        )
                    } else {
                        ServiceUtils.getSpecificResourceInfo(
                            deviceName,
                            status,
                            gender,
                            1,
                            index
                        )
                    }
                }
                !isStatusResourceLoading -> {
                    checkAndSetTooDarkBg(isPad, status, true)
                    FCWLogUtil.d(TAG, "coming here, status: $status")
                    when {
                        status == 99 -> {
                            if (mLastGeneralStatus == null || mLastGeneralStatus != 99 || changeSize) {
                                checkResetBgForGender(isPad)
                                val paths = AnimResourceUtils.getSpecificResourcePaths(
                                    isPad,
                                    gender,
                                    status,
                                    index
                                )
                                // The female general animation plays the same paths in reverse
                                // order.
                                doOnAnimationActually(
                                    if (gender == "f") paths.asReversed() else paths
                                )
                                mLastGeneralStatus = 99
                                mLastAnimStatusMap.clear()
                            }
                        }
                        status == 100 -> {
                            if (mLastGeneralStatus == null || mLastGeneralStatus != 100 || changeSize) {
                                // Called before the memory is cleared so the dark-background
                                // comparison still sees the previous animation.
                                setDarkBlueBg(isPad, status)
                                doOnAnimationActually(
                                    AnimResourceUtils.getSpecificResourcePaths(
                                        isPad,
                                        gender,
                                        status,
                                        index
                                    )
                                )
                                mLastGeneralStatus = 100
                                mLastAnimStatusMap.clear()
                            }
                        }
                        isPad -> {
                            FCWLogUtil.d(TAG, "coming here, isPad: $isPad")
                            val lastPadStatus = mLastAnimStatusMap["pad"]
                            // Same pad status without a size change does nothing;
                            // lastPadStatusLocal keeps the previous value for the transition
                            // decisions below, after the map has been overwritten.
                            if (lastPadStatus != null && status == lastPadStatus && !changeSize) {
                            } else {
                                setDarkBlueBg(isPad, status)
                                FCWLogUtil.d(TAG, "coming here, isPad1: $isPad")
                                val lastPadStatusLocal = lastPadStatus
                                mLastAnimStatusMap["pad"] = status
                                mLastAnimStatusMap["phone"] = -1
                                mLastGeneralStatus = null
                                // FIT_START scales to fit and aligns to the top-left, used only
                                // for pad status 9 on the inner screen; every other case fills the
                                // view with CENTER_CROP.
                                if (status == 9 && DeviceUtil.isNexInnerScreen(context)) {
                                    scaleType = ImageView.ScaleType.FIT_START
                                } else {
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                }
                                // Male pad: status 1 plays the status-1 frames reversed and status
                                // 2 plays them forward. Statuses 2 and 8 skip the transition when
                                // the previous pad status was the same family (1 or 8). In the
                                // else branch only status 10 can still match the 2/8/10 test.
                                // Example: previous 1, new 10 → needTransition false.
                                if (gender == "m") {
                                    when(status) {
                                        1 -> {
                                            val paths = AnimResourceUtils.getSpecificResourcePaths(isPad, gender, status, index).asReversed()
                                            doOnAnimationActually(
                                                paths, true
                                            )
                                        }
                                        2 -> {
                                            doOnAnimationActually(
                                                AnimResourceUtils.getSpecificResourcePaths(
                                                    isPad,
                                                    gender,
                                                    1,
                                                    index
                                                ),
                                                lastPadStatusLocal == null || (lastPadStatusLocal != 1)
                                            )
                                        }
                                        8 -> {
                                            val resourcePaths = AnimResourceUtils.getSpecificResourcePaths(
                                                isPad,
                                                gender,
                                                8,
                                                index
                                            ).asReversed()
                                            val needTransition = lastPadStatusLocal == null || (lastPadStatusLocal != 8)
                                            doOnAnimationActually(resourcePaths, needTransition)
                                        }
                                        else -> {
                                            doOnAnimationActually(
                                                AnimResourceUtils.getSpecificResourcePaths(
                                                    isPad,
                                                    gender,
                                                    status,
                                                    index
                                                ),
                                                !(lastPadStatusLocal != null && lastPadStatusLocal == 1 &&
                                                        (status == 2 ||
                                                                status == 8 ||
                                                                status == 10))
                                            )

                                        }
                                    }
                                } else if (gender == "f") {
                                    FCWLogUtil.d(
                                        TAG,
                                        "coming here, gender: $gender $status"
                                    )
                                    // Female pad: status 1 is reversed only on the inner screen
                                    // when the isAttachToHealth check passes. Status 2 plays the
                                    // status-1 frames reversed, 8 plays its frames reversed, and
                                    // the remaining statuses use the same transition rule as the
                                    // male branch.
                                    when(status) {
                                        1 -> {
                                            val paths = AnimResourceUtils.getSpecificResourcePaths(isPad, gender, status, index)
                                            if (DeviceUtil.isNexInnerScreen(context) && isAttachToHealth) {
                                                doOnAnimationActually(paths.asReversed(), true)
                                            } else {
                                                doOnAnimationActually(paths, true)
                                            }

                                        }
                                        2 -> {
                                            doOnAnimationActually(
                                                AnimResourceUtils.getSpecificResourcePaths(
                                                    isPad,
                                                    gender,
                                                    1,
                                                    index
                                                ).asReversed(),
                                                lastPadStatusLocal == null || (lastPadStatusLocal != 1)
                                            )
                                        }
                                        8 -> {
                                            doOnAnimationActually(
                                                AnimResourceUtils.getSpecificResourcePaths(
                                                    isPad,
                                                    gender,
                                                    8,
                                                    index
                                                ).asReversed(),
                                                lastPadStatusLocal == null || (lastPadStatusLocal != 8)
                                            )
                                        }
                                        else -> {
                                            doOnAnimationActually(
                                                AnimResourceUtils.getSpecificResourcePaths(
                                                    isPad,
                                                    gender,
                                                    status,
                                                    index
                                                ),
                                                !(
                                                    lastPadStatusLocal != null && lastPadStatusLocal == 1 &&
                                                            (status == 2 ||
                                                                status == 8 ||
                                                                status == 10)
                                                    )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // Phone per-status animations; any exception is logged, and the memory
                            // may already be updated when it is thrown.
                            try {
                                val lastPhoneStatus = mLastAnimStatusMap["phone"]
                                if (lastPhoneStatus != null && status == lastPhoneStatus && !changeSize) {
                                } else {
                                    setDarkBlueBg(isPad, status)
                                    mLastAnimStatusMap["phone"] = status
                                    mLastAnimStatusMap["pad"] = -1
                                    mLastGeneralStatus = null
                                    doOnAnimationActually(
                                        AnimResourceUtils.getSpecificResourcePaths(isPad, gender, status, index)
                                    )
                                }
                            } catch (e: Exception) {
                                FCWLogUtil.e(TAG, "phone animation error : " + e.message)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the store details page with the intent limited to one store package. If that package
     * is absent, startActivity throws and the exception is logged, so the click then does nothing.
     */
    private fun gotoAppStore() {
        try {
            val marketUri = "market://details?id=com.vivo.familycare"
            val uri = Uri.parse(marketUri)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.evmerel.appstore")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (mContext != null) {
                mContext!!.startActivity(intent)
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "User didn't install any Android market", e)
        }
    }

    /**
     * Only "s" is mapped to "m" here. The device type comes from mDeviceType rather than the
     * deviceType argument; changeSize true bypasses the repeat checks in doOnAnimation.
     */
    fun doPendingAnimation(status: Int, gender: String, deviceType: String, changeSize: Boolean = false) {
        FCWLogUtil.d(TAG, "doPendingAnimation")
        val genderNew = if (gender == "s") "m" else gender
        FCWLogUtil.d(TAG, "doPendingAnimation $genderNew")
        doOnAnimation(context, status, genderNew, mDeviceType, changeSize)
    }

    /**
     * Shows one static frame without animating. The 4×2 frames are used only when the inner-screen
     * check and the isAttachToHealth check both pass; any gender other than "m" or "f" gets the
     * boy 2×2 frame.
     */
    private fun setDefaultFrame(gender: String) {
        val isNex = DeviceUtil.isNexInnerScreen(context) && isAttachToHealth
        if (gender == "m") {
            if (isNex) {
                setImageResource(R.drawable.pad_4_2_boy_status_99_52)
            } else {
                setImageResource(R.drawable.pad_2_2_boy_status_99_001)
            }
        } else if (gender == "f") {
            if (isNex) {
                setImageResource(R.drawable.pad_4_2_girl_status_99_60)
            } else {
                setImageResource(R.drawable.pad_2_2_girl_status_99_001)
            }
        } else {
            setImageResource(R.drawable.pad_2_2_boy_status_99_001)
        }
    }

    companion object {
        const val TAG = "FCW.FrameAnimImageView"
        /**
         * Pause in milliseconds between streamed frames, capping playback at about 62 frames per
         * second (1000 / 16) before decode time is counted.
         */
        const val THREAD_SLEEP_TIME = 16L
        /**
         * Intent extra keys added in checkFamilyCareAppInstalled.
         */
        const val START_FC_FROM_WIDGET = "start_fc_from_widget"
        const val CURRENT_CHILD_ACCOUNT_FROM_WIDGET = "current_child_account_from_widget"
    }

}
