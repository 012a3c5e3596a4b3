/*
 * A RelativeLayout that serves as the root view of a home-screen widget and is driven through
 * RemoteViews calls to its @RemotableViewMethod setters. On attach it registers with DetectManager
 * and checks the data service on a ThreadPoolManager thread. It looks up its child views and
 * decides between two paths: a host check by package, or a reflected launcher callback used to
 * claim horizontal swipes. The role string, the widget id and the in-health flag are fields shared
 * across methods. They decide what a click launches, which preview image defaultChild shows, and
 * when exposure is reported. A bind-tip overlay and a download-shader overlay are inflated on
 * demand, added as children, and removed again, with a 10-second cooldown after a shader is
 * hidden.
 */
package com.vivo.familycare.widget.view

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.RemotableViewMethod
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RemoteViews

import androidx.core.view.children

import com.evmerel.widget.common.IVivoWidgetBase
import com.evmerel.widget.common.util.detector.DetectManager
import com.evmerel.widget.common.util.detector.DetectParamBuilder
import com.torviria.resmap.ConfigMonitor
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.ResourceIds
import com.vivo.familycare.widget.bean.ProgressBean
import com.vivo.familycare.widget.bean.ShowDownloadBean
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.manager.ThreadPoolManager
import com.vivo.familycare.widget.util.AnimResourceUtils
import com.vivo.familycare.widget.util.AppUtils
import com.vivo.familycare.widget.util.GsonUtils
import com.vivo.familycare.widget.util.ServiceUtils
import com.vivo.familycare.widget.util.ViewUtils

import java.lang.reflect.Method

@RemoteViews.RemoteView
class WidgetRootRelativeLayout1 : RelativeLayout, IVivoWidgetBase {
    /**
     * Log tag; the companion helpers also read it through the instance they are given.
     */
    private val TAG = "FCW.WidgetRootRelativeLayout1"
    /**
     * Set only by updateRoleInfo. Both "" and "parent" send clicks to the install check, any other
     * value starts the local time-manager activity, and "child" also enables exposure reporting.
     */
    private var role = ""
    /**
     * Stays 1 until setTotalWidgetCount is called; onDetachedFromWindow unbinds the data service
     * only while it equals 1.
     */
    private var totalWidgetCount = 1
    private var isProcessInHealthApp = false
    private var mWidgetId:Int? = null
    private var mAppWidgetHostView: AppWidgetHostView? = null
    /**
     * Resolved by reflection in onAttachedToWindow, and only on the non-health branch; while it is
     * null, notifyLauncherToInterceptHorizontalSlide sends nothing.
     */
    private var mOnCommandToLauncherExtraMethod = null as Method?
    private var defaultChild: ImageView? = null
    private var mBindTipView: BindTipRelativeLayout? = null
    private var mDownloadShader: DownloadShaderRelativeLayout? = null
    private var mViewPager: WidgetViewPager? = null
    private var mIndicator: FcIndicator? = null
    private var frameBg: RelativeLayout? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun callPerformClick(view: View): Boolean {
        // The || short-circuits, so performClick runs only when callOnClick returns false. The
        // accessibility click event is sent in either case.
        val result: Boolean = view.callOnClick() || view.performClick()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
        return result
    }

    /**
     * 父布局中存在WidgetRootRelativeLayout时，在API 34以下清空父布局的子View
     */
    private fun fixView() {
        // Scans the siblings, this view included. On API levels below 34, finding a child whose
        // class name equals the given string clears every child of the parent, and
        // IllegalArgumentException from that is logged, not thrown.
        val viewGroup = parent as ViewGroup
        for (view: View in viewGroup.children) {
            FCWLogUtil.e(TAG, view.javaClass.name)
            if (view.javaClass.name == "com.vivo.familycare.widget.view.WidgetRootRelativeLayout") {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        viewGroup.removeAllViews()
                    }
                } catch (e: IllegalArgumentException) {
                    FCWLogUtil.e(TAG, "ERROR:" + e.message)
                }
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun init(context: Context, attrs: AttributeSet?) {
        // Uses the application context's package, so the flag reflects the process this view runs
        // in and not the widget host.
        val packageName = context.applicationContext.packageName
        FCWLogUtil.d(TAG, "init context: $packageName")

        if (packageName == "com.vivo.health") {
            isProcessInHealthApp = true
        }
        // The root click goes through the static handleInitClick with this instance, so it reads
        // the role current at click time.
        setOnClickListener { view -> handleInitClick(this, context, view) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initDefaultChild(context: Context) {
        // Returning true consumes every touch on defaultChild. Only ACTION_DOWN asks the launcher
        // to intercept horizontal slides.
        defaultChild?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val action = event?.actionMasked
                if(action == MotionEvent.ACTION_DOWN) {
                    notifyLauncherToInterceptHorizontalSlide()
                }
                return true
            }
        })

        defaultChild?.setOnClickListener { view: View? ->
            FCWLogUtil.d(TAG, "setOnClickListener ${role}")
            // Same branching as handleInitClick: any non-empty role other than "parent" opens the
            // time-manager action, while "" and "parent" go to
            // AppUtils.checkFamilyCareAppInstalled.
            if (role != "parent" && role != "") {
                try {
                    val intent = Intent()
                    intent.action = "com.vivo.familycare.local.time_manager"
                    // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from
                    // a context that may not be an Activity. Launch failures are only logged.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e: Exception) {
                    FCWLogUtil.e(TAG, "start familycarelocal error: ${e.message}")
                }
            } else {
                AppUtils.checkFamilyCareAppInstalled(context, "")
            }
        }
    }

    /**
     * 判断卡片是否运行在健康App进程中，或挂载在健康App的AppWidgetHostView上
     */
    private fun isAttachToHealth(): Boolean {
        try {
            // The process check comes first. Otherwise only the nearest AppWidgetHostView ancestor
            // decides, by comparing its context package. No host ancestor or any exception yields
            // false.
            if (context.applicationContext.packageName == "com.vivo.health") return true
            FCWLogUtil.d(TAG, "is attach to health")
            var parent = parent
            while (parent != null) {
                if (parent is AppWidgetHostView) {
                    val parentPackage = parent.context.packageName
                    FCWLogUtil.d(TAG, "widget attach to $parentPackage")
                    return TextUtils.equals(parentPackage, "com.vivo.health")
                }
                parent = parent.parent
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "isAttachTo health error:${e.message}")
        }
        return false
    }

    /**
     * Same ancestor walk as isAttachToHealth, comparing against a different package, and without
     * the process check.
     */
    private fun isAttachToHiBoard(): Boolean {
        try {
            FCWLogUtil.d(TAG, "is attach to hiboard")
            var parent = parent
            while (parent != null) {
                if (parent is AppWidgetHostView) {
                    val parentPackage = parent.context.packageName
                    FCWLogUtil.d(TAG, "widget attach to $parentPackage")
                    return TextUtils.equals(parentPackage, "com.vivo.hiboard")
                }
                parent = parent.parent
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "isAttachToHiBoard error:${e.message}")
        }
        return false
    }

    /**
     * 通知Launcher拦截水平滑动事件
     */
    private fun notifyLauncherToInterceptHorizontalSlide() {
        FCWLogUtil.d(TAG, "notifyLauncherToInterceptHorizontalSlide: ${mWidgetId}")
        // Does nothing until a widget id is known. The bundle carries the id, the intercept flag
        // and the flattened provider component.
        mWidgetId?.let {
            val bundle = Bundle().apply {
                putInt("widgetId", it)
                putBoolean("horizontal_intercepted", true)
                putString("provider", ComponentName("com.vivo.familycare.widget", "com.vivo.familycare.widget.atomwidget.FamilyCareWidget22").flattenToString())
            }
            try {
                FCWLogUtil.d(TAG, "notifyLauncherToInterceptHorizontalSlide, mOnCommandToLauncherExtraMethod: $mOnCommandToLauncherExtraMethod")
                // Calls the reflected onCommandToLauncherExtra(Int, Bundle) on the host view with
                // command 200; reflection errors are logged.
                mOnCommandToLauncherExtraMethod?.invoke(mAppWidgetHostView, 200, bundle)
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, e.message ?: "mOnCommandToLauncherExtraMethod invoke error")
            }
        }
    }

    private fun reportWidgetExposed() {
        FCWLogUtil.d(TAG, "reportWidgetExposed $isBindTipLayoutShow")
        // Reports only while the bind tip is showing or the role is "child". The login state is
        // passed as "1" or "0".
        if (isBindTipLayoutShow || role == "child") {
            val islogin = if (AccountManager.isLogin) "1" else "0"
            ServiceUtils.reportWidgetExposed(context, islogin, "1", isProcessInHealthApp, false, "0")
        }
    }

    private fun traceViewUpdate(sourceTag: String) {
        // Hands this view to DetectManager as the draw-detection target under the given source
        // tag.
        DetectManager.getInstance().viewDrawDetect(sourceTag, this, true, null)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        FCWLogUtil.d(TAG, "dispatchTouchEvent ${event?.action}")
        return super.dispatchTouchEvent(event)
    }

    override fun getWidgetDeepShortcutsData(): String {
        return  ""
    }

    /**
     * The hide time is stored before removal. showDownloader reads it and refuses to show a new
     * shader within the next 10 seconds. The satisfy argument is not read.
     */
    @RemotableViewMethod
    fun hidDownloader(satisfy: Boolean) {
        mDownLoadShaderLastHideTime = System.currentTimeMillis()
        FCWLogUtil.d(TAG, "remove download shader: ${(mDownloadShader == null)}")
        mDownloadShader?.let {
            it.hideDownLoadShader()
            FCWLogUtil.d(TAG, "remove download shader")
            removeView(it)
        }
        // Cleared even when no shader existed, so later show or progress calls create a fresh one.
        mDownloadShader = null
    }

    private var mDownLoadShaderLastHideTime:Long = 0
    /**
     * Unlike hidDownloader, this neither calls hideDownLoadShader nor updates
     * mDownLoadShaderLastHideTime, so showDownloader can show a shader again immediately
     * afterwards.
     */
    fun hideDownloadShaderFromDialog() {
        FCWLogUtil.d(TAG, "hideDownloadShaderFromDialog mDownloadShader == null ? ${(mDownloadShader == null)}")
        mDownloadShader?.let {
            removeView(it)
        }
        mDownloadShader = null
    }



    override fun onAttachedToWindow() {
        // fixView runs before super.onAttachedToWindow, while the parent's children are being
        // checked.
        fixView()
        super.onAttachedToWindow()

        val config = ConfigMonitor.get()
        config.refreshConfig();
        val detectParam = DetectParamBuilder()
            .setBasePackage("com.vivo.familycare.widget")
            .setBaseDetectorId(-1)
            .setVersionCode(1110040)
            .setVersionName("1.1.4.0")
            .setFFPMType(10104)
            .setFFPMAnimType("10104_37")
            .setFFPMViewDrawType("10104_38")
            .setFFPMMemoryType("10104_39")
            .build()
        DetectManager.getInstance().initDetector(context, detectParam, this)
        // The data-service check and the child-info fetch run on a pool thread rather than in the
        // attach callback.
        ThreadPoolManager.instance().start { handleAttachedToWindow(this) }

        FCWLogUtil.d(TAG, "onAttachedToWindow")
        // defaultChild must be found before initDefaultChild, otherwise its listeners attach to
        // null and are skipped.
        defaultChild = findViewById<ImageView>(ResourceIds.id.default_child)
        initDefaultChild(context)
        // In health, only the default child's background is recolored, and
        // mOnCommandToLauncherExtraMethod is left as it was. Otherwise the launcher host view and
        // its reflected method are looked up.
        if (isAttachToHealth()) {
            if(defaultChild != null) {
                defaultChild?.setBackgroundColor(context.getColor(ResourceIds.color.widget_background_boy))
            }
        }else {
            mAppWidgetHostView = ViewUtils.getLauncherAppWidgetHostView(this)
            if (mAppWidgetHostView != null) {
                mOnCommandToLauncherExtraMethod = ViewUtils.reflectMethod(mAppWidgetHostView!!.javaClass, "onCommandToLauncherExtra", Int::class.javaPrimitiveType!!, Bundle::class.java)
            }
        }
        // Other child views are looked up on every attach, after the host checks above.
        frameBg = findViewById(ResourceIds.id.frameBg)
        mIndicator = findViewById(ResourceIds.id.page_indicator)
        mViewPager = findViewById(ResourceIds.id.viewPage_id)
        // Links the pager to the indicator found just above. Either one may be null if the
        // inflated layout lacks that id.
        mViewPager?.setIndicator(mIndicator)
        // Re-applies the preview image for the current flag now that defaultChild exists; earlier
        // calls could only store the flag.
        setIsProcessInHealthApp(isProcessInHealthApp)
    }

    override fun onCommandToWidgetExtra(command: Int, bundle: Bundle?) {
        DetectManager.getInstance().notifyCommandToWidgetExtra(command, bundle)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        FCWLogUtil.e(TAG, "onConfigurationChanged: ${newConfig?.colorMode} " +
                " ${newConfig?.uiMode} " +
                " ${context.getColor(ResourceIds.color.widget_background_boy)} ")

        // Only foldables hosted by health swap the image. The non-inner branch does not reset
        // scaleType, so FIT_START from an earlier inner-screen pass remains.
        if(DeviceUtil.isFoldable && isAttachToHealth()){
            if (DeviceUtil.isNexInnerScreen(context)) {
                FCWLogUtil.e(TAG, "onConfigurationChanged: widget_repository_example_4_2")
                defaultChild?.setImageResource(ResourceIds.drawable.widget_repository_example_4_2)
                defaultChild?.scaleType = ImageView.ScaleType.FIT_START

            } else {
                FCWLogUtil.e(TAG, "onConfigurationChanged: widget_repository_example")
                defaultChild?.setImageResource(ResourceIds.drawable.widget_repository_example)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DetectManager.getInstance().removeDetector(context, this)
        // With the default count of 1 the data service is unbound on a pool thread; after
        // setTotalWidgetCount(2) it stays bound.
        if (totalWidgetCount == 1) {
            ThreadPoolManager.instance().start { handleDetachedFromWindow(this) }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onWidgetColorChange(color: String?, bundle: Bundle?) {
        FCWLogUtil.d(TAG, "onWidgetColorChange " + color + "  " + bundle)
        DetectManager.getInstance().notifyWidgetColorChange(color, bundle)
    }

    override fun onWidgetStateChange(state: Int, data: Bundle?) {
        // The detector is notified synchronously; the state handling below runs on a pool thread
        // and reads this view's fields from there.
        DetectManager.getInstance().notifyWidgetStateChange(state, data)
        ThreadPoolManager.instance().start {
            when (state) {
                // State 10 reports exposure and refreshes child info only when ServiceUtils says
                // the service is usable; state 91 reports only when hosted in the package checked
                // by isAttachToHiBoard; other states are ignored.
                10 -> {
                    FCWLogUtil.d(TAG, "ONACTIVE")
                    if (ServiceUtils.isServiceUseful(context, isProcessInHealthApp)) {
                        reportWidgetExposed()
                        ServiceUtils.getAllChildInfo()
                    }
                }
                91 -> {
                    if (isAttachToHiBoard()) {
                        reportWidgetExposed()
                    }
                }
            }
        }
    }

    @RemotableViewMethod
    fun removeInvalidateView() {
        FCWLogUtil.d(TAG, "validate view")
        // With no parent there is nothing to prune. Otherwise every sibling except this instance
        // is removed from the parent.
        val viewGroup = parent as ViewGroup? ?:return
        // 遍历副本，避免删除子View时跳过后续子View
        for (view: View in viewGroup.children.toList()) {
            if (view === this) {
                FCWLogUtil.d(TAG, "current rootView is : $this")
                continue
            }
            FCWLogUtil.e(TAG, "not current rootView need remove " + view.javaClass.name)
            viewGroup.removeView(view)
        }
    }

    @RemotableViewMethod
    fun setIsProcessInHealthApp(boolean: Boolean) {
        FCWLogUtil.d(TAG, "setIsProcessInHealthApp: ${boolean}")
        isProcessInHealthApp = boolean
        if(DeviceUtil.isFoldable){
            if (DeviceUtil.isNexInnerScreen(context)) {
                if (isProcessInHealthApp){
                    FCWLogUtil.d(TAG, "setIsProcessInHealthApp: widget_repository_example_4_2")
                    defaultChild?.setImageResource(ResourceIds.drawable.widget_repository_example_4_2)
                    defaultChild?.scaleType = ImageView.ScaleType.FIT_START

                } else {
                    FCWLogUtil.d(TAG, "setIsProcessInHealthApp: widget_repository_example")
                    defaultChild?.setImageResource(ResourceIds.drawable.widget_repository_example)
                }
            }
        }
    }

    @RemotableViewMethod
    fun setTotalWidgetCount(widgetCount: Int) {
        FCWLogUtil.d(TAG, "widgetCount : ${widgetCount}")
        totalWidgetCount = widgetCount
    }

    private var isBindTipLayoutShow = false //是否显示绑定提示items

    /**
     * Interface path for the id, while setWidgetId is the RemoteViews path; both feed the same
     * field.
     */
    override fun updateWidgetId(widgetId: Int) {
        mWidgetId = widgetId
    }

    @RemotableViewMethod
    fun setWidgetId(widgetId:Int){
        FCWLogUtil.d(TAG, "setWidgetId, id: $widgetId")
        mWidgetId = widgetId
    }

    /**
     * 显示或移除绑定提示布局
     */
    @RemotableViewMethod
    fun showBindChildView(show: Boolean) {
        FCWLogUtil.d(TAG, "show bind child view $show $childCount")
        // Siblings are pruned on every call, whether showing or hiding.
        removeInvalidateView()
        if (show) {
            if(mDownloadShader != null){
                // Hiding the shader here also starts the 10-second cooldown that blocks
                // showDownloader.
                hidDownloader(true)
            }
            isBindTipLayoutShow = true
            frameBg?.visibility = GONE
            // The flag and frameBg are updated before this early return, so a repeat show call
            // still hides frameBg but inflates nothing new.
            if (mBindTipView != null) {
                FCWLogUtil.d(TAG, "bind tip view is not null return")
                return
            }
            // Inflated with attachToRoot false so the parent's layout params apply, then added
            // explicitly below.
            mBindTipView = LayoutInflater.from(context)
                .inflate(ResourceIds.layout.widget_bindtip_layout, this, false) as BindTipRelativeLayout
            if (isProcessInHealthApp){
                ViewUtils.forbidNightMode(mBindTipView!!, 0);
            }
            addView(mBindTipView)
            // The id is copied once at creation; a later setWidgetId does not reach an existing
            // bind tip.
            mWidgetId?.let {
                mBindTipView?.setWidgetId(it)
            }

            // Passes the host-based isAttachToHealth result, whereas the night-mode check above
            // uses the process flag.
            mBindTipView?.setIsProcessInHealthApp(isAttachToHealth())
            mBindTipView?.showBindTipView()
        } else {
            isBindTipLayoutShow = false
            // Removes only BindTipRelativeLayout children, and only when more than one child
            // exists.
            if (childCount > 1) {
                children.forEach { view ->
                    if (view is BindTipRelativeLayout) {
                        removeView(view)
                    }
                }
            }
            mBindTipView = null
            frameBg?.visibility = VISIBLE
        }

    }

    /**
     * 显示资源下载确认弹框
     */
    @RemotableViewMethod
    fun showDownloadConfirmDialog(showDownloadConfirmDialog: Boolean) {
        // No-op while no shader is present; the Boolean argument is not read.
        mDownloadShader?.showResourceDownloadDialog()
    }

    /**
     * 显示下载进度条
     */
    @RemotableViewMethod
    fun showDownloader(jsonString: String) {
        FCWLogUtil.d(TAG, "showDownloader download view")
        val nowTime = System.currentTimeMillis()
        // Example: hidden at t=5000 ms and called at t=14000 ms gives 9000 ≤ 10000, so it returns;
        // at t=16000 it proceeds. The time starts at 0, so the first call passes.
        if((nowTime - mDownLoadShaderLastHideTime) <= 10*1000){
            FCWLogUtil.d(TAG, "showDownloader nowTime - mDownLoadShaderLastHideTime is less 10 second")
            return
        }

        if(mDownloadShader != null){
            FCWLogUtil.d(TAG, "showDownloader mDownloadShader is not null")
            return
        }

        if(!AnimResourceUtils.isDownLoadQueueEmpty()){
            FCWLogUtil.d(TAG, "showDownloader download queue is not empty")
            return
        }

        // Reached only when no shader exists and the download queue is empty. The shader is added
        // before the JSON is parsed into a ShowDownloadBean.
        mDownloadShader = LayoutInflater.from(context)
            .inflate(ResourceIds.layout.widget_download_shader, this, false) as DownloadShaderRelativeLayout
        addView(mDownloadShader)
        var showDownloadBean = GsonUtils.fromString(jsonString, ShowDownloadBean::class.java) as ShowDownloadBean

        mWidgetId?.let {
            mDownloadShader?.setWidgetId(it)
        }

        mDownloadShader?.setIsProcessInHealthApp(isAttachToHealth())
        mDownloadShader?.showDownLoadShader(showDownloadBean.url, showDownloadBean.fileName,
            showDownloadBean.gender, showDownloadBean.status,
            showDownloadBean.deviceType, showDownloadBean.fileSize,
            showDownloadBean.type, showDownloadBean.measurement
        );
    }

    /**
     * 更新下载进度条
     */
    @RemotableViewMethod
    fun updateProgress(jsonString: String) {
        // A progress update of type 2 creates and adds a shader when none exists, bypassing the
        // cooldown and queue checks in showDownloader. Other types only update an existing shader.
        var progressBean = GsonUtils.fromString(jsonString, ProgressBean::class.java) as ProgressBean
        val progress = progressBean.percent
        val type = progressBean.type
        if (type == 2 && mDownloadShader == null) {
            mDownloadShader = LayoutInflater.from(context)
                .inflate(ResourceIds.layout.widget_download_shader, this, false) as DownloadShaderRelativeLayout
            addView(mDownloadShader)
        }
        mDownloadShader?.setDownLoadProgress(progress, type)

    }

    @RemotableViewMethod
    fun updateRoleInfo(roleInfo: String) {
        // The role is stored before the UI changes, so click handlers and exposure reporting see
        // the new value at once.
        role = roleInfo
        FCWLogUtil.d(TAG, "updateRoleInfo: ${DeviceUtil.isFoldable}  ${DeviceUtil.isNexInnerScreen(context)}")
        if (role == "child") {
            if(mDownloadShader != null){
                hidDownloader(true)
            }
            mIndicator?.visibility = GONE
            // 切换角色后这里需要重置状态
            showBindChildView(false)
            if(DeviceUtil.isFoldable){
                if (DeviceUtil.isNexInnerScreen(context)) {
                    // This uses the host-based check, while setIsProcessInHealthApp uses the
                    // stored process flag for the same image choice.
                    if (isAttachToHealth()){
                        FCWLogUtil.d(TAG, "updateRoleInfo: widget_repository_example_4_2")
                        defaultChild?.setImageResource(ResourceIds.drawable.widget_repository_example_4_2)
                        defaultChild?.scaleType = ImageView.ScaleType.FIT_START

                    } else {
                        FCWLogUtil.d(TAG, "updateRoleInfo: widget_repository_example")
                        defaultChild?.setImageResource(ResourceIds.drawable.widget_repository_example)
                    }
                }
            }
        } else {
            // Any role other than "child", including "" and "parent", shows the page indicator
            // again.
            mIndicator?.visibility = VISIBLE
        }
        FCWLogUtil.d(TAG, "updateRoleInfo: $role")
    }

    companion object{
        @JvmStatic
        private fun handleInitClick(
            widgetRootRelativeLayout: WidgetRootRelativeLayout1,
            context: Context,
            it: View
        ) {
            FCWLogUtil.d(widgetRootRelativeLayout.TAG, "setOnClickListener ${widgetRootRelativeLayout.role}")
            // Same role branching as the defaultChild click listener, applied to clicks on the
            // root itself.
            if (widgetRootRelativeLayout.role != "parent" && widgetRootRelativeLayout.role != "") {
                try {
                    val intent = Intent()
                    intent.action = "com.vivo.familycare.local.time_manager"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e: Exception) {
                    FCWLogUtil.e(widgetRootRelativeLayout.TAG, "start familycarelocal error: ${e.message}")
                }
            } else {
                AppUtils.checkFamilyCareAppInstalled(context, "")
            }
        }

        @JvmStatic
        private fun handleDetachedFromWindow(widgetRootRelativeLayout: WidgetRootRelativeLayout1) {
            // Runs on a pool thread, scheduled by onDetachedFromWindow only while totalWidgetCount
            // is 1.
            ServiceUtils.unBindDataService(widgetRootRelativeLayout.context)
        }

        @JvmStatic
        private fun handleAttachedToWindow(widgetRootRelativeLayout: WidgetRootRelativeLayout1) {
            // Runs on a pool thread from onAttachedToWindow. It reads isProcessInHealthApp, which
            // init has already set by then.
            if (ServiceUtils.isServiceUseful(widgetRootRelativeLayout.context, widgetRootRelativeLayout.isProcessInHealthApp)) {
                ServiceUtils.getAllChildInfo()
            }
        }
    }

}
