/*
 * Shows a list of children, received as JSON through remote-view calls, as a horizontally swiping
 * widget pager that loops around. updateViewPager parses and reverses the list, then
 * doActionOnActive merges it into mBindChildInfos. It pads both ends with copies so the pager can
 * wrap, builds one ViewPagerItemLayout per padded position and hands both to
 * WidgetViewPagerAdapter. The page-change listener keeps mCurrentIndex (padded position) and
 * mShowIndex (position of the real copy) in step, drives the FcIndicator, and snaps from a padded
 * copy back to the real page when scrolling stops. Exposure, slide and failure reports run off the
 * main thread or through mMainHandler.
 */
package com.vivo.familycare.widget.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.RemotableViewMethod
import android.view.View
import android.widget.RemoteViews
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.viewpager.widget.ViewPager
import com.evmerel.widget.common.IVivoWidgetBase
import com.evmerel.widget.common.util.TraceUtils
import com.evmerel.widget.common.util.detector.DetectManager
import com.evmerel.widget.common.util.detector.DetectorHelper
import com.vivo.common.bean.ChildListInfo
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.FFPMUtil
import com.vivo.familycare.widget.R
import com.vivo.familycare.widget.bean.PendingAnimationBean
import com.vivo.familycare.widget.manager.ThreadPoolManager
import com.vivo.familycare.widget.util.GsonUtils
import com.vivo.familycare.widget.util.ServiceUtils

@RemoteViews.RemoteView
class WidgetViewPager : ViewPager, IVivoWidgetBase {

    companion object {
        const val TAG = "FCW.WidgetViewPager"
        /**
         * Minimum gap in milliseconds between two horizontal-slide reports sent from the idle
         * scroll state.
         */
        const val MIN_ONPAGE_SELECTED_INTERVAL = 1000L

        /**
         * Sends the last caught exception text and clears it, but only when an app version is
         * found; otherwise exceptionInfo keeps its text for the next post.
         */
        private fun reportFfpmStatus(widgetViewPager: WidgetViewPager) {
            ServiceUtils.getAppVersion(widgetViewPager.context)?.let {
                FFPMUtil.reportFFPMInOtherProcessWithDetail(
                        FFPMUtil.LAUNCHER_NOT_SHOW,
                        it,
                        widgetViewPager.exceptionInfo
                )
                widgetViewPager.exceptionInfo = ""
            }
        }

        /**
         * Runs on a ThreadPoolManager thread with a child captured at call time, so later changes
         * to mBindChildInfos do not change what is reported.
         */
        private fun reportWidgetExposed(widgetViewPager: WidgetViewPager, child: ChildListInfo) {
            FCWLogUtil.d(TAG,
                    "onWidgetStateChange, p0: ${ServiceUtils.getReportStatus(
                            child.deviceType
                            ,
                            child.useStatus,
                            child.isLogin)
                    } ")

            ServiceUtils.reportWidgetExposed(widgetViewPager.context,
                    "1",
                    ServiceUtils.getReportStatus(
                            child.deviceType,
                            child.useStatus,
                            child.isLogin),
                    widgetViewPager.isProcessInHealthApp, false,
                    widgetViewPager.childNum.toString())
        }

        private fun reportHorizontalSliding(widgetViewPager: WidgetViewPager) {
            ServiceUtils.reportWidgetHorizontalSliding(widgetViewPager.context,
                    widgetViewPager.isProcessInHealthApp)
        }
    }

    /**
     * Set to true by onCommandToWidgetExtra and never reset in this class; it is only read by log
     * lines.
     */
    private var mIsInFolder: Boolean = false

    /**
     * Assigned in initViewPager, which init calls from both constructors, so it is set before any
     * remote method can use it.
     */
    private lateinit var communicationListener: CommunicationListener
    private var widgetViewPagerAdapter: WidgetViewPagerAdapter? = null
    /**
     * Posts mFFPMRunnable after a caught failure in doActionOnActive; pending posts are removed in
     * initViewPager and onDetachedFromWindow.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    private var isProcessInHealthApp = false
    private var showBind = false
    /**
     * Position in the padded page list, not in the caller's child list; used to index both
     * mBindChildInfos and frameAnimImageViewList.
     */
    private var mCurrentIndex = 0
    /**
     * Padded position of the real copy of the shown child; it differs from mCurrentIndex only
     * while a padding copy at either end is selected.
     */
    private var mShowIndex = 0
    /**
     * Children in page order, padded with copies of the opposite end item when there are two or
     * more. Example: children C,B,A become A,C,B,A,C.
     */
    private val mBindChildInfos = mutableListOf<ChildListInfo>()
    /**
     * Maps each padded position to its page layout; rebuilt by initFrameAnimImageList whenever its
     * size no longer matches mBindChildInfos.
     */
    private val frameAnimImageViewList = mutableMapOf<Int, ViewPagerItemLayout>()
    private var fcvPageIndicator: FcIndicator? = null
    private var mWidgetId = 0
    /**
     * Time of the last slide report, compared against MIN_ONPAGE_SELECTED_INTERVAL to throttle
     * reports.
     */
    private var mLastPageSelectedTime = 0L
    /**
     * Number of real children from the last update, before padding.
     */
    private var childNum = 0
    private var exceptionInfo = ""
    private var mContext: Context? = null

    @RemotableViewMethod
    fun setWidgetId(widgetId: Int) {
        mWidgetId = widgetId
    }

    @RemotableViewMethod
    fun setIsProcessInHealthApp(isProcessInHealthApp: Boolean) {
        FCWLogUtil.d(TAG,
                "setIsProcessInHealthApp: $isProcessInHealthApp widgetId:$mWidgetId ")
        this.isProcessInHealthApp = isProcessInHealthApp
    }

    /**
     * Moves to the given padded position with a smooth scroll.
     */
    @RemotableViewMethod
    fun setShowItem(item: Int) {
        setCurrentItem(item, true)
    }

    /**
     * Entry point for new data: expects a JSON array of ChildListInfo and shows the indicator only
     * when there is more than one child.
     */
    @RemotableViewMethod
    fun updateViewPager(childData: String) {
        FCWLogUtil.d(TAG, "account arr widgetId:$mWidgetId  $childData")
        visibility = View.VISIBLE
        showBind = false
        val childList = (GsonUtils.fromString(childData, Array<ChildListInfo>::class.java) as Array<ChildListInfo>).toMutableList()
        childNum = childList.size
        if (childNum > 1) {
            fcvPageIndicator?.apply {
                visibility = View.VISIBLE
            }
        } else {
            fcvPageIndicator?.apply {
                visibility = View.GONE
            }
        }
        doActionOnActive(childList)
    }

    @RemotableViewMethod
    fun clearViewPager(clear: Boolean) {
        visibility = View.GONE
    }

    /**
     * While true, onWidgetStateChange sends no exposure report; updateViewPager sets it back to
     * false.
     */
    @RemotableViewMethod
    fun showBindTipLayout(showBind: Boolean) {
        this.showBind = showBind
    }

    /**
     * Plays a status animation on the current page's frame image; the current child's gender and
     * the bean's deviceType must be non-null here.
     */
    @RemotableViewMethod
    fun doPendingAnimation(data: String) {
        FCWLogUtil.d(TAG, "doPendingAnimation $data")
        val bean = GsonUtils.fromString(data, PendingAnimationBean::class.java) as PendingAnimationBean
        val item = frameAnimImageViewList[mCurrentIndex]?.findViewById<FrameAnimImageView>(R.id.frame_image_view)
        item?.apply {
            doPendingAnimation(bean.status, mBindChildInfos[mCurrentIndex].gender!!, bean.deviceType!!)
        }

    }

    constructor(context: Context) : super(context) {
        mContext = context
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        init(context)
    }

    /**
     * The process check compares the application package name to a fixed value; it only affects
     * the flag passed in reports and to the listener.
     */
    private fun init(context: Context) {
        if (context.applicationContext.packageName == "com.vivo.health") {
            isProcessInHealthApp = true
        }
        initViewPager()
        // Gives the whole pager an empty description and marks it clickable, so accessibility
        // services treat it as a single clickable item.
        ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = ""
                info.isClickable = true
            }
        })
    }

    /**
     * Forwards the indicator to the adapter too, so pages and pager update the same indicator.
     */
    fun setIndicator(indicator: FcIndicator?) {
        fcvPageIndicator = indicator
        widgetViewPagerAdapter?.apply {
            setIndicator(indicator)
        }
    }

    /**
     * Reverses the list in place before any comparison, so pages show the children in the opposite
     * order from the JSON.
     */
    private fun doActionOnActive(childInfoList: MutableList<ChildListInfo>) {
        childInfoList.reverse()
        fcvPageIndicator?.apply {
            setTotalChild(childInfoList.size)
        }

        FCWLogUtil.d(TAG, "doActionOnActive $mShowIndex widgetId:$mWidgetId ")
        if (this.adapter == null) {
            FCWLogUtil.d(TAG, "adapter is null set adapter")
            this.adapter = widgetViewPagerAdapter
        }
        // needRefresh starts true only on the first load; later it becomes true only when the page
        // or adapter counts no longer match.
        var needRefresh = mBindChildInfos.isEmpty()
        // containsAll both ways ignores order and duplicates, so a padded list A,C,B,A,C counts as
        // equal to C,B,A, and only the current page is refreshed.
        if (mBindChildInfos.containsAll(childInfoList)
                && childInfoList.containsAll(mBindChildInfos)) {
            frameAnimImageViewList[mCurrentIndex]?.refreshData(mBindChildInfos[mCurrentIndex],
                    mBindChildInfos.size, mCurrentIndex, mCurrentIndex, communicationListener, fcvPageIndicator)
            FCWLogUtil.d(TAG, "same data need return widgetId:$mWidgetId ")
            return
        }
        try {
            FCWLogUtil.d(TAG,
                    "new data need refresh view pager $needRefresh  widgetId:$mWidgetId ")
            if (mBindChildInfos.isEmpty()) {
                // The fade-in plays only on the first load, when there is nothing to merge.
                val ao = ObjectAnimator.ofFloat(this@WidgetViewPager, "alpha", 0f, 1f);
                ao.duration = 500;
                ao.start();
                mBindChildInfos.addAll(childInfoList)
            } else {
                // A size above 3 means the list is padded (two real children give four entries);
                // padding is removed before the merge so the duplicate copies do not survive it.
                if (mBindChildInfos.size > 3) {
                    mBindChildInfos.removeAt(mBindChildInfos.size - 1)
                    mBindChildInfos.removeAt(0)
                }
                // For later loads, children are merged by account, so existing objects are updated
                // in place instead of replaced.
                setNewDataForBindChildInfo(childInfoList)
            }
            // Pad both ends with the opposite item so the pager can scroll in a loop
            if (mBindChildInfos.size > 1) {
                // Example: B,A become A,B,A,B; a single child stays unpadded, so the list has one
                // page and no wrap.
                val first = mBindChildInfos[0]
                val end = mBindChildInfos[mBindChildInfos.size - 1]
                mBindChildInfos.add(0, end)
                mBindChildInfos.add(first)
            }
            val adapterChildInfo = widgetViewPagerAdapter?.getBindChildrenInfo()
            // Pages are rebuilt when the padded size differs from the page map or the adapter's
            // list, for example when a child is added or removed.
            if (mBindChildInfos.size != frameAnimImageViewList.size || adapterChildInfo == null
                    || mBindChildInfos.size != adapterChildInfo.size) {
                needRefresh = true
                initFrameAnimImageList()
            }
            widgetViewPagerAdapter?.setBindChildrenInfo(mBindChildInfos)
            widgetViewPagerAdapter?.setFrameViewList(frameAnimImageViewList)
            FCWLogUtil.d(TAG, "start init viewpager $needRefresh")
            if (needRefresh) {
                widgetViewPagerAdapter?.notifyDataSetChanged()
                // Keeps every padded page alive, so the padding copies are already laid out when
                // the pager wraps onto them.
                offscreenPageLimit = mBindChildInfos.size - 1
                if (mBindChildInfos.size > 3) {
                    // With padding, position 1 is the first real page; the indicator is then set
                    // from the previous mShowIndex.
                    setCurrentItem(1, false)
                    mCurrentIndex = mShowIndex
                    fcvPageIndicator?.apply {
                        setSelection(mCurrentIndex)
                    }
                } else {
                    FCWLogUtil.d(TAG, "initFrameAnimImageList after ${mBindChildInfos.size}")
                    setCurrentItem(0, false)
                    widgetViewPagerAdapter?.setCurrentItem(0)
                }
            } else {
                // Same count as before: the position is kept, and a padding position is mapped to
                // its real copy for the indicator, as in onPageSelected.
                if (mBindChildInfos.size > 1) {
                    val last = mBindChildInfos.size - 1
                    mShowIndex = mCurrentIndex
                    if (mCurrentIndex == 0) {
                        mShowIndex = last - 1
                    } else if (mCurrentIndex == last) {
                        mShowIndex = 1
                    }
                }
                fcvPageIndicator?.apply {
                    setSelection(mShowIndex)
                }
                FCWLogUtil.d(TAG, "current child info ${mBindChildInfos[mCurrentIndex].toString()}")
                frameAnimImageViewList[mCurrentIndex]?.refreshData(mBindChildInfos[mCurrentIndex],
                        mBindChildInfos.size, mCurrentIndex, mCurrentIndex, communicationListener, fcvPageIndicator)
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "doActionOnActive EXCEPTION ${e.message}")
            exceptionInfo = e.message.toString()
            mMainHandler.post(mFFPMRunnable)
        }

    }

    /**
     * Creates a fresh layout for each padded position and drops the old ones; the adapter receives
     * the new map right after this call.
     */
    private fun initFrameAnimImageList() {
        FCWLogUtil.d(TAG,
                "refreshFrameAnimImageView ${frameAnimImageViewList.size}  widgetId:$mWidgetId ")
        frameAnimImageViewList.clear()
        for (i in 0 until mBindChildInfos.size) {
            frameAnimImageViewList[i] = ViewPagerItemLayout(context)
        }
    }

    private fun initViewPager() {
        mMainHandler.removeCallbacks(mFFPMRunnable)
        // The adapter starts with the current size of mBindChildInfos, which is zero at
        // construction time.
        widgetViewPagerAdapter = WidgetViewPagerAdapter(mBindChildInfos.size)
        this.adapter = widgetViewPagerAdapter

        communicationListener = object : CommunicationListener {
            override fun getCurrentChildAccount(): String? {
                // Guards against an index left over from a longer list, returning null rather than
                // reading past the end.
                return if (mCurrentIndex < mBindChildInfos.size) {
                    mBindChildInfos[mCurrentIndex].account
                } else null
            }

            override fun getWidgetId(): Int? {
                return mWidgetId
            }

            override fun getChildCount(): Int {
                return mBindChildInfos.size
            }

            override fun isInHealthApp(): Boolean {
                return isProcessInHealthApp
            }

            override fun resetBgByGender() {

            }

            override fun setDarkBg() {

            }

            override fun animationDone(bitmap: Bitmap) {

            }
        }
        widgetViewPagerAdapter!!.setCommunicationListener(communicationListener)

        // The adapter also acts as the page transformer, so it is called with the scroll offset of
        // each page.
        setPageTransformer(false, widgetViewPagerAdapter)

        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                TraceUtils.traceBegin(DetectorHelper.getTraceScrollState(state, "dtctest.superx"))
                traceDetector(state, "dtctest.superx")
                when (state) {
                    SCROLL_STATE_IDLE -> {
                        // When a scroll settles, jumps without animation from a padding copy to
                        // its real copy. Example with A,C,B,A,C: landing on 4 sets mShowIndex to
                        // 1, so the pager moves to the real C.
                        setCurrentItem(mShowIndex, false)
                        val currentTime = System.currentTimeMillis()
                        try {
                            // Reports a slide at most once per MIN_ONPAGE_SELECTED_INTERVAL; the
                            // report runs on a pool thread.
                            if (currentTime - mLastPageSelectedTime > MIN_ONPAGE_SELECTED_INTERVAL) {
                                FCWLogUtil.d(TAG,
                                        "onPageScrollStateChanged, reportWidgetHorizontalSliding")
                                ThreadPoolManager.instance().start(Runnable { reportHorizontalSliding(this@WidgetViewPager) })
                                mLastPageSelectedTime = currentTime
                            }
                        } catch (e: Exception) {
                            FCWLogUtil.d(TAG,
                                    "onPageScrollStateChanged, reportWidgetHorizontalSliding")
                        }
                    }
                }
                TraceUtils.traceEnd()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Fires for padding positions as well, so the page at that padded position is
            // refreshed before the jump back in the idle state.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mCurrentIndex = position
                widgetViewPagerAdapter?.setCurrentItem(position)

                frameAnimImageViewList[mCurrentIndex]?.refreshData(mBindChildInfos[mCurrentIndex],
                        mBindChildInfos.size, mCurrentIndex, mCurrentIndex, communicationListener, fcvPageIndicator)

                // Maps the ends onto real copies: position 0 shows last - 1 and position last
                // shows 1. Example with size 5: 0 → 3 and 4 → 1.
                if (mBindChildInfos.size > 1) {
                    val last = mBindChildInfos.size - 1
                    mShowIndex = position
                    if (position == 0) {
                        mShowIndex = last - 1
                    } else if (position == last) {
                        mShowIndex = 1
                    }
                }
                FCWLogUtil.d(TAG, "onPageSelected: $mShowIndex")
                fcvPageIndicator?.apply {
                    setSelection(mShowIndex)
                }
                // Stores the padded position for this widget id, not the index in the caller's
                // list.
                ServiceUtils.setWidgetStatus(mWidgetId, position)
                setCurrentItem(mCurrentIndex, false)
            }
        })
    }

    /**
     * Matches by account: matched children get the new field values, unknown accounts are appended
     * at the end, and accounts missing from the new list are removed. Example: bound A,B with new
     * B,C gives B,C, with B updated in place.
     */
    private fun setNewDataForBindChildInfo(newChildInfoList: MutableList<ChildListInfo>) {

        for (item in newChildInfoList) {
            var currentChild = mBindChildInfos.firstOrNull { item.account == it.account }
            if (currentChild == null) {
                mBindChildInfos.add(item)
                continue
            }
            currentChild.gender = item.gender
            currentChild.deviceType = item.deviceType
            currentChild.isLogin = item.isLogin
            currentChild.lastStatus = item.lastStatus
            currentChild.useStatus = item.useStatus
            currentChild.nickName = item.nickName
        }

        val iterator = mBindChildInfos.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // firstOrNull gives null when the account is absent, and the elvis operator then
            // removes the entry through the iterator.
            newChildInfoList.firstOrNull { item.account == it.account } ?: iterator.remove()
        }
    }

    override fun updateWidgetId(widgetId: Int) {
        FCWLogUtil.d(TAG, "updateWidgetId, p0: $widgetId")
        mWidgetId = widgetId
    }

    override fun getWidgetDeepShortcutsData(): String {
        return ""
    }

    override fun onWidgetColorChange(backgroundColor: String?, txtColor: Bundle?) {
        FCWLogUtil.d(TAG, "onWidgetColorChange, p0: $backgroundColor, p1: $txtColor")
    }

    /**
     * Reports exposure only for this specific state value with a non-null bundle while the bind
     * tip is hidden; getOrNull skips the report when nothing is bound yet.
     */
    override fun onWidgetStateChange(widgetState: Int, intent: Bundle?) {
        if (widgetState == 10 && intent != null && !showBind) {
            val child = mBindChildInfos.getOrNull(mCurrentIndex) ?: return
            ThreadPoolManager.instance().start(Runnable { reportWidgetExposed(this@WidgetViewPager, child) })
        }
    }

    override fun onCommandToWidgetExtra(state: Int, extras: Bundle?) {
        // Calls the interface's default implementation before the local handling.
        super<IVivoWidgetBase>.onCommandToWidgetExtra(state, extras)
        FCWLogUtil.d(TAG, "onCommandToWidgetExtra, p0: $state, p1: $extras")
        if (!mIsInFolder) {
            mIsInFolder = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FCWLogUtil.d(TAG, "onAttachedToWindow: $mIsInFolder widgetId:$mWidgetId   $currentItem")
        // Always resets the indicator to the first dot on attach, whatever the current item is.
        fcvPageIndicator?.apply {
            setSelection(0)
        }
        FCWLogUtil.d(TAG, "onAttachedToWindow: $mIsInFolder widgetId:$mWidgetId ")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FCWLogUtil.d(TAG, "onDetachedFromWindow: $mIsInFolder widgetId:$mWidgetId ")
        // Drops any pending failure report so it does not run after the view leaves the window.
        mMainHandler.removeCallbacks(mFFPMRunnable)
    }

    /**
     * Initialized before the secondary constructor bodies run, so initViewPager can already pass
     * it to removeCallbacks.
     */
    private val mFFPMRunnable: Runnable = Runnable { reportFfpmStatus(this@WidgetViewPager) }

    /**
     * Callbacks that let pages and the adapter query the pager's current state; the implementation
     * in initViewPager reads mBindChildInfos, mCurrentIndex and the flags live rather than copying
     * them.
     */
    interface CommunicationListener {
        fun getCurrentChildAccount(): String?
        fun getChildCount(): Int
        fun isInHealthApp(): Boolean
        fun resetBgByGender()
        fun setDarkBg()
        fun animationDone(bitmap: Bitmap)
        fun getWidgetId(): Int?
    }

    /**
     * Looks up the frame image view in the page stored at the given padded position and sets the
     * bitmap if both are found.
     */
    private fun setSpecificAnimViewImage(currentIndex: Int, destBitmap: Bitmap) {
        val item = frameAnimImageViewList[currentIndex]?.findViewById<FrameAnimImageView>(R.id.frame_image_view)
        item?.apply {
            setImageBitmap(destBitmap)
        }
    }

    /**
     * Starts frame detection when dragging begins and ends it when the pager becomes idle; the
     * settling state is not handled.
     */
    internal fun traceDetector(state: Int, tagDtctest: String) {
        when (state) {
            SCROLL_STATE_IDLE -> {
                DetectManager.getInstance().frameDetectEnd(tagDtctest)
            }
            SCROLL_STATE_DRAGGING -> {
                DetectManager.getInstance().resetFrameState(tagDtctest)
                DetectManager.getInstance().frameDetectBegin(tagDtctest, true)
            }
        }
    }
}
