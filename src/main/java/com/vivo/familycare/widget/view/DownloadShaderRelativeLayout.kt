/*
 * Shows download progress for a resource as a sweep shading over this layout's background and
 * opens a resource download dialog when tapped. At construction the existing background is wrapped
 * in a ShaderViewBgDrawable. Each layout pass passes the bounds of a hold view to that drawable as
 * the area to shade. setDownLoadProgress turns a percent into the sweep's end angle.
 * showDownLoadShader stores the resource parameters that the click listener and
 * showResourceDownloadDialog later forward to ResourceDownLoadDialog, so until it runs they pass
 * nulls. On attach the enclosing AppWidgetHostView and its onCommandToLauncherExtra method are
 * looked up, and onTouchEvent later calls that method on every ACTION_DOWN, once setWidgetId has
 * run.
 */
package com.vivo.familycare.widget.view

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.content.Context
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.vivo.common.util.ConstUtils
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.ResourceDownLoadDialog
import com.vivo.familycare.widget.ResourceIds
import com.vivo.familycare.widget.util.ViewUtils

import java.lang.reflect.Method

@RemoteViews.RemoteView
class DownloadShaderRelativeLayout : RelativeLayout {
    private val TAG = "FCW.DownloadShaderRelativeLayout"
    /**
     * Every shading call goes through this wrapper. If the background is replaced later, progress
     * is no longer drawn.
     */
    private var shaderBackground: ShaderViewBgDrawable? = null
    /**
     * Looked up again on every layout pass. Before the first layout it is null, so visibility
     * changes to the tip are skipped.
     */
    private var mTipLayout: TextView? = null
    /**
     * The fields from here to mMeasurement are set only by showDownLoadShader. They reach the
     * download dialog unchanged.
     */
    private var mUrl: String? = null
    private var mFileName: String? = null
    private var mGender: String? = null
    private var mStatus: Int? = null
    private var mDeviceType: String? = null
    private var mFileSize: Int? = null
    private var mType = 0
    private var mMeasurement: String? = null
    private var imageView: ImageView? = null
    /**
     * Stays null until setWidgetId is called, and while it is null no launcher notification is
     * sent.
     */
    private var mWidgetId: Int? = null

    private var isDownloading = false
    /**
     * Set only when a host view is found on attach. Otherwise it keeps its earlier value, which
     * starts as null.
     */
    private var mOnCommandToLauncherExtraMethod: Method? = null
    private var mAppWidgetHostView: AppWidgetHostView? = null
    /**
     * Forwarded as-is to the download dialog.
     */
    private var isProcessInHealthApp = false

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        // The superclass constructor has already applied any XML background, so this captures it
        // before it is wrapped.
        val background = background
        shaderBackground = ShaderViewBgDrawable(background)
        this.background = shaderBackground
        // A new ImageView with the example drawable is built on every click. The stored fields are
        // passed with a fixed 1 as the type argument, the same as in showResourceDownloadDialog.
        setOnClickListener {
            imageView = ImageView(context)
            imageView?.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    ResourceIds.drawable.download_resource_example
                )
            )
            ResourceDownLoadDialog.showResourceDownloadDialog(
                this,
                mUrl, mFileName, mGender, mStatus,
                mDeviceType, mFileSize, 1,
                mMeasurement, isProcessInHealthApp, imageView
            )
        }
    }

    /**
     * 从布局中读取背景空白区域，并设置为进度着色图层的绘制区域
     */
    private fun initialBackgroundHoleArea() {
        // A missing hold view leaves the shaded area unchanged. A view with this id that is not an
        // ImageView makes the cast throw ClassCastException.
        val holdView =
            findViewById<View>(ResourceIds.id.mProgressHoldView) as ImageView?
        holdView?.let {
            // Child bounds are relative to this layout. For example, a hold view at left 20 and
            // top 10 that is 40 by 40 gives RectF(20, 10, 60, 50).
            val blankRect =
                RectF(
                    it.left.toFloat(),
                    it.top.toFloat(),
                    it.right.toFloat(),
                    it.bottom.toFloat()
                )
            shaderBackground?.setRectF(blankRect)
            postInvalidate()
        }
    }

    /**
     * 通知launcher拦截水平方向的滑屏事件
     */
    private fun notifyLauncherToInterceptHorizontalSlide() {
        FCWLogUtil.d(TAG, "notifyLauncherToInterceptHorizontalSlide: $mWidgetId")
        // The bundle carries the widget id, an intercept flag and this provider's flattened
        // component name.
        mWidgetId?.let { widgetId ->
            val extra = Bundle().apply {
                this.putInt("widgetId", widgetId)
                this.putBoolean("horizontal_intercepted", true)
                this.putString("provider", ConstUtils.COMPONENT_NAME.flattenToString())
            }
            try {
                FCWLogUtil.d(
                    TAG,
                    "notifyLauncherToInterceptHorizontalSlide, mOnCommandToLauncherExtraMethod: $mOnCommandToLauncherExtraMethod"
                )
                // A null method skips the call. Reflection failures, including a call with a null
                // host view, are caught and logged, so touch handling goes on.
                mOnCommandToLauncherExtraMethod?.invoke(
                    mAppWidgetHostView,
                    200,
                    extra
                )
            } catch (t: Exception) {
                FCWLogUtil.e(TAG, t.message ?: "mOnCommandToLauncherExtraMethod invoke error")
            }
        }
    }

    /**
     * 更新背景图上进度着色的结束角度
     * @param endAngle
     */
    private fun setSweepEndAngle(endAngle: Float) {
        FCWLogUtil.d(TAG, "setSweepEndAngle, endAngle: $endAngle")
        shaderBackground?.setSweepEndAngle(endAngle)
        postInvalidate()
    }

    /**
     * Only the flag is cleared. The drawn sweep and the visibility stay as they were.
     */
    fun hideDownLoadShader() {
        isDownloading = false
    }

    /**
     * Does nothing unless the direct parent is a WidgetRootRelativeLayout1.
     */
    fun hideDownloadShaderFromDialog() {
        FCWLogUtil.d(TAG, "hideDownloadShaderFromDialog")
        parent?.let {
            val root = it as? WidgetRootRelativeLayout1
            root?.hideDownloadShaderFromDialog()
        }
    }

    /**
     * The host view is looked up on each attach, because the view may be reattached under a
     * different host.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isDownloading = false
        mAppWidgetHostView = ViewUtils.getLauncherAppWidgetHostView(this)
        mAppWidgetHostView?.let {
            mOnCommandToLauncherExtraMethod = ViewUtils.reflectMethod(
                it.javaClass,
                "onCommandToLauncherExtra",
                Int::class.java, Bundle::class.java
            )
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDownloading = false
    }

    /**
     * Reading the hold view bounds on every pass keeps the shaded area in step with size changes.
     * Each pass also posts a redraw.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        initialBackgroundHoleArea()
        mTipLayout = findViewById(ResourceIds.id.tvDonwload)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the first event of a gesture notifies the launcher. The event still goes to super,
        // so the click listener keeps working.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            notifyLauncherToInterceptHorizontalSlide()
        }
        return super.onTouchEvent(event)
    }

    /**
     * 更新下载进度
     * @param percent
     */
    fun setDownLoadProgress(percent: Int, downloadStatus: Int) {
        // The flag is set even when the percent is rejected just below.
        isDownloading = true
        FCWLogUtil.d(TAG, "setDownLoadProgress: percent: $percent isVisible: $visibility")
        if (percent < 0 || percent > 100) {
            return
        }
        if (mTipLayout?.visibility == View.VISIBLE) {
            mTipLayout?.visibility = View.GONE
        }
        // Visibility is forced only for status 2. For other statuses a hidden layout stays hidden
        // while the angle still updates.
        if (visibility != View.VISIBLE && downloadStatus == 2) {
            this.visibility = View.VISIBLE
        }
        // The multiplication is done in Int before the float division. For example, 45 percent
        // gives 16200 / 100f = 162.0 degrees, and 0 to 100 cannot overflow.
        val angle = 360 * percent / 100f //作简易换算，将360份进行百分比换算
        setSweepEndAngle(angle)
    }

    fun setIsProcessInHealthApp(_isProcessInHealthApp: Boolean) {
        FCWLogUtil.d(TAG, "setIsProcessInHealthApp: $_isProcessInHealthApp")
        isProcessInHealthApp = _isProcessInHealthApp
    }

    fun setWidgetId(id: Int) {
        FCWLogUtil.d(TAG, "setWidgetId, id: $id")
        mWidgetId = id
    }

    /**
     * 展示下载配图的背景着色
     */
    fun showDownLoadShader(
        url: String?,
        fileName: String?,
        gender: String?,
        status: Int?,
        deviceType: String?,
        fileSize: Int?,
        type: Int?,
        measurement: String?
    ) {
        // Resets the display for a new resource: the tip is shown and the sweep goes back to 0.
        // type must be non-null, because the !! throws a NullPointerException otherwise.
        isDownloading = false
        mUrl = url
        mFileName = fileName
        mGender = gender
        mStatus = status
        mDeviceType = deviceType
        mFileSize = fileSize
        mType = type!!.toInt()
        mMeasurement = measurement
        mTipLayout?.visibility = View.VISIBLE
        setSweepEndAngle(0f)
    }

    /**
     * Does the same as the click listener, so the dialog can also be opened without a tap.
     */
    fun showResourceDownloadDialog() {
        imageView = ImageView(context)
        imageView?.setImageDrawable(
            AppCompatResources.getDrawable(
                context,
                ResourceIds.drawable.download_resource_example
            )
        )
        ResourceDownLoadDialog.showResourceDownloadDialog(
            this, mUrl, mFileName, mGender, mStatus,
            mDeviceType, mFileSize, 1,
            mMeasurement, isProcessInHealthApp, imageView
        )
    }

    companion object {
        const val SHOW_TIME_INTERVAL: Long = 10000
    }
}
