/*
 * Shows a prompt to bind a child as a RemoteViews widget layout and reacts to taps on it. A tap
 * runs on a worker pool: it launches the target app if it is installed, otherwise opens an install
 * dialog for a preinstalled APK or a store page, and then reports the click. On attach, the view
 * finds its AppWidgetHostView and a reflective onCommandToLauncherExtra method, which a later
 * touch-down invokes to ask the launcher not to intercept horizontal slides. It also colors its
 * texts from the system theme and listens for theme color changes until detach.
 * isProcessInHealthApp and the inner-screen check choose the text widths and the example image.
 */
package com.vivo.familycare.widget.view

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.torviria.core.utils.VThemeIconUtils
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.R
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.manager.ThreadPoolManager
import com.vivo.familycare.widget.manager.VivoLauncherStateManager
import com.vivo.familycare.widget.util.ActivityUtils
import com.vivo.familycare.widget.util.CommonUtil
import com.vivo.familycare.widget.util.PackageUtil
import com.vivo.familycare.widget.util.ServiceUtils
import com.vivo.familycare.widget.util.ViewUtils
import com.vivo.framework.themeicon.ThemeIconManager
import java.lang.reflect.Method
import vivo.app.themeicon.SystemColorListener

/**
 * Widget layout that shows the bind tip and handles its click.
 */
@RemoteViews.RemoteView
class BindTipRelativeLayout : RelativeLayout {
    private val TAG = "FCW.BindTipRelativeLayout"

    //是否运行在健康app内
    private var isProcessInHealthApp = false
    /**
     * Stays null until setWidgetId is called. While it is null, touch-down sends no command to the
     * launcher.
     */
    private var mWidgetId : Int? = null

    private var child: TextView? = null
    private var tvAdd: TextView? = null
    private var tvAddChild: TextView? = null

    /**
     * Both this field and the method below are filled in onAttachedToWindow. Either may stay null
     * if the view is not inside an AppWidgetHostView or if the host class declares no such method.
     */
    private var mAppWidgetHostView: AppWidgetHostView? = null
    private var mOnCommandToLauncherExtraMethod: Method? = null

    /** 显示绑定提示的 ImageView  */
    private var mBindImageView: ImageView? = null

    /**
     * Holds the most recent listener. onAttachedToWindow replaces it, and the posted check there
     * compares against it to spot a registration that is no longer current.
     */
    private var systemColorListener: SystemColorListener? = null

    /**
     * Opens the store details page with the intent limited to one store package. If that package
     * cannot handle it, startActivity throws and the error is only logged. NEW_TASK lets a
     * non-Activity context start the activity.
     */
    private fun gotoAppStore(context: Context) {
        try {
            val uri = Uri.parse("market://details?id=com.vivo.familycare")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            /*
             * 如果未安装应用商店.系统则抛异常
             */
            intent.setPackage("com.evmerel.appstore")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.FrameAnimImageView", "User didn't install any Android market", e)
        }
    }

    /**
     * Every constructor ends in init, so the click listener is set however the view is created.
     */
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

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        setOnClickListener {
            //在在线程池中执行,最后主线程进行UI更新
            ThreadPoolManager.instance().start {
                val isLogin = AccountManager.isLogin
                FCWLogUtil.d(TAG, "init click loginStatus $isLogin")
                val isFamilyCareInstalled = PackageUtil.isAppInstalled(context, "com.vivo.familycare")
                FCWLogUtil.d(
                    TAG, "onClick: isFamilyCareInstalled: $isFamilyCareInstalled"
                )
                //已安装启动
                if (isFamilyCareInstalled) {
                    // Starts the app by action with NEW_TASK and an extra marking the launch as
                    // coming from the widget.
                    val intent = Intent("com.vivo.familycare.action.start")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("start_fc_from_widget", true)
                    context.startActivity(intent)
                } else {
                    // If a preinstalled APK exists at this path, the app is installed from disk
                    // after the user agrees in the declaration dialog. Otherwise the user is sent
                    // to the store.
                    val apkPath = "system/custom/app/FamilyCare/FamilyCare.apk"
                    val isApkExists =
                        PackageUtil.isApkExists(apkPath)
                    FCWLogUtil.d(TAG, "onClick: isApkExists: $isApkExists")
                    //已下载，需要授权继续安装
                    if (isApkExists) {
                        this@BindTipRelativeLayout.post {
                            ActivityUtils.startInstallDeclarationDialogActivity(
                                this@BindTipRelativeLayout.context,
                                apkPath
                            )
                        }
                    } else {
                        //跳转商店
                        gotoAppStore(context)
                    }
                }
                // The click is reported after whichever branch ran, with isProcessInHealthApp as
                // it stands at click time.
                ServiceUtils.reportWidgetClicked(context, "1",isProcessInHealthApp)
            }
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FCWLogUtil.d(TAG, "onAttachedToWindow")

        // The lookup runs on every attach, so a re-attached view picks up its current host. The
        // method is searched only on the host's own runtime class, with an int and a Bundle
        // parameter.
        mAppWidgetHostView = ViewUtils.getLauncherAppWidgetHostView(this)
        if (mAppWidgetHostView != null) {
            mOnCommandToLauncherExtraMethod =
                ViewUtils.reflectMethod(
                    mAppWidgetHostView!!.javaClass,
                    "onCommandToLauncherExtra",
                    Int::class.javaPrimitiveType!!,
                    Bundle::class.java
                )
        }

        // Children are looked up on attach, not in init. R.id.child must exist in the layout,
        // because it is dereferenced with !! below.
        child = findViewById(R.id.child)
        tvAdd = findViewById(R.id.tv_add)
        tvAddChild = findViewById(R.id.tv_addChild)
        // When theme icons are enabled, all three texts take the system primary color and the add
        // button's GradientDrawable takes the secondary color. Otherwise the fixed resource colors
        // and a fresh bg_add drawable are applied.
        if (VThemeIconUtils.enabled) {
            //设置为系统颜色
            child!!.setTextColor(ThemeIconManager.getInstance().systemPrimaryColor)
            tvAdd?.setTextColor(ThemeIconManager.getInstance().systemPrimaryColor)
            tvAddChild?.setTextColor(ThemeIconManager.getInstance().systemPrimaryColor)

            //设置按钮颜色为浅色
            val shape = tvAdd?.background as GradientDrawable?

            val subColor = ColorStateList.valueOf(
                ThemeIconManager.getInstance().systemSecondaryColor
            )
            if (shape != null) {
                shape.color = subColor
            }

            //设置背景色透明度为0.4
            if (shape != null) {
                // 102 out of 255 is about 0.4 opacity (0.4 × 255 = 102).
                shape.alpha = 102
            }

            //动态修改shape
            tvAdd?.setBackgroundDrawable(shape)

        } else {
            child!!.setTextColor(context.getColor(R.color.black))
            tvAdd?.setTextColor(context.getColor(R.color.tv_add_text_color))
            tvAddChild?.setTextColor(context.getColor(R.color.black))
            tvAdd?.background = AppCompatResources.getDrawable(context, R.drawable.bg_add)
        }

        // Applies the same coloring as above, driven by the pushed values. A positive type applies
        // color and secondaryColor. Zero or a negative type falls back to the fixed resources.
        systemColorListener = SystemColorListener { type, color, secondaryColor ->
            FCWLogUtil.d(TAG, "SystemColorListener " + type)
            if (type > 0) {
                //设置为系统颜色
                child!!.setTextColor(color)
                tvAdd?.setTextColor(color)
                tvAddChild?.setTextColor(color)

                //设置按钮颜色为浅色
                val shape = tvAdd?.background as GradientDrawable?

                val subColor = ColorStateList.valueOf(secondaryColor)
                if (shape != null) {
                    shape.color = subColor
                }

                //设置背景色透明度为0.4
                if (shape != null) {
                    shape.alpha = 102
                }

                //动态修改shape
                tvAdd?.setBackgroundDrawable(shape)

            } else {
                child!!.setTextColor(context.getColor(R.color.black))
                tvAdd?.setTextColor(context.getColor(R.color.tv_add_text_color))
                tvAddChild?.setTextColor(context.getColor(R.color.black))
                tvAdd?.background = AppCompatResources.getDrawable(context, R.drawable.bg_add)
            }
        }
        // The wide 20-em limit applies only on the inner screen inside the health app. Otherwise
        // tvAddChild is capped at 5 ems and child at 4. isProcessInHealthApp is read as it stands
        // at attach time.
        if (DeviceUtil.isNexInnerScreen(context) && isProcessInHealthApp) {
            tvAddChild?.maxEms = 20
            child?.maxEms = 20
        } else {
            tvAddChild?.maxEms = 5
            child?.maxEms = 4
        }
        // Registration runs on a worker thread, so it may finish after onDetachedFromWindow has
        // already unregistered the field's listener. The listener is captured in a local so the
        // posted main-thread check can undo this registration. It does so if the view has detached
        // since, or if a later attach installed a different listener.
        val listener = systemColorListener
        ThreadPoolManager.instance().start {
            //监听系统颜色变化
            ThemeIconManager.getInstance().registerSystemColorChangeListener(listener)
            Handler(Looper.getMainLooper()).post {
                if (!isAttachedToWindow || systemColorListener !== listener) {
                    ThemeIconManager.getInstance().unregisterSystemColorChangeListener(listener)
                }
            }
        }
    }

    /**
     * Re-applies the example image and text widths for the current screen, fetching the image view
     * lazily. The 4x2 image goes with the 20-em limits, and the default image goes with 5 and 4
     * ems.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (mBindImageView == null) {
            mBindImageView = findViewById(R.id.iv_bind)
        }
        if (DeviceUtil.isNexInnerScreen(context) && isProcessInHealthApp) {
            FCWLogUtil.d(TAG, "onConfigurationChanged bind_child_example 4*2 ")
            mBindImageView?.setImageResource(R.drawable.bind_child_example_4_2)

            tvAddChild?.maxEms = 20
            child?.maxEms = 20
        } else {
            FCWLogUtil.d(TAG, "onConfigurationChanged bind_child_example")
            mBindImageView?.setImageResource(R.drawable.bind_child_example)

            tvAddChild?.maxEms = 5
            child?.maxEms = 4
        }
    }

    /**
     * Unregisters only the listener currently in the field. A registration still pending on the
     * worker is undone by the check posted in onAttachedToWindow.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //监听系统颜色变化
        ThemeIconManager.getInstance().unregisterSystemColorChangeListener(systemColorListener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN triggers the launcher command. Every event then goes on to normal
        // handling, so the click listener still fires.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            notifyLauncherToInterceptHorizontalSlide()
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Adjusts only tvAddChild's width. child's width and the image change on the next attach,
     * configuration change or showBindTipView call.
     */
    fun setIsProcessInHealthApp(isProcessInHealthApp: Boolean) {
        FCWLogUtil.d(TAG, "setIsProcessInHealthApp: $isProcessInHealthApp")
        this.isProcessInHealthApp = isProcessInHealthApp
        if (isProcessInHealthApp && DeviceUtil.isNexInnerScreen(context)) {
            tvAddChild?.maxEms = 20
        } else {
            tvAddChild?.maxEms = 5
        }
    }

    fun setWidgetId(id: Int) {
        FCWLogUtil.d(TAG, "setWidgetId, id: $id")
        mWidgetId = id
    }

    /**
     * 通知桌面不要拦截部件横向滑动的事件
     */
    private fun notifyLauncherToInterceptHorizontalSlide() {
        FCWLogUtil.d(TAG, "notifyLauncherToInterceptHorizontalSlide: $mWidgetId")
        val widgetId = mWidgetId
        if (widgetId != null) {
            // The extras carry the widget id, an intercept flag set to true, and this widget's
            // provider component flattened to "package/class" form.
            val initialExtras = Bundle().apply {
                putInt("widgetId", widgetId)
                putBoolean("horizontal_intercepted", true)
                putString(
                    "provider",
                    ComponentName(
                        "com.vivo.familycare.widget",
                        "com.vivo.familycare.widget.atomwidget.FamilyCareWidget22"
                    ).flattenToString()
                )
            }

            try {
                FCWLogUtil.d(
                    TAG,
                    "notifyLauncherToInterceptHorizontalSlide, mOnCommandToLauncherExtraMethod: $mOnCommandToLauncherExtraMethod"
                )

                // Passes command code 200 and the extras to the host's method. Any exception
                // during invoke is logged and the touch goes on as normal.
                if (mOnCommandToLauncherExtraMethod != null)
                    mOnCommandToLauncherExtraMethod!!.invoke(
                        mAppWidgetHostView,
                        200,
                        initialExtras
                    )

            } catch (e: Exception) {
                FCWLogUtil.e(TAG, e.message ?: "mOnCommandToLauncherExtraMethod invoke error")
            }
        }
    }

    /**
     * Takes one of two paths. On a foldable's inner screen inside the health app, it shows the 4x2
     * image center-cropped and returns. Otherwise, on a foldable with the 5/6 desktop layout and
     * ServiceUtils reporting it is not in the health app, it makes the image square: 179 dp on the
     * inner screen or 146 dp elsewhere, pinned to the parent bottom and drawn with FIT_END.
     */
    fun showBindTipView() {
        FCWLogUtil.d(TAG, "showBindTipView")
        if (mBindImageView == null) {
            mBindImageView = findViewById(R.id.iv_bind)
        }
        if (DeviceUtil.isFoldable) {
            if (DeviceUtil.isNexInnerScreen(context) && isProcessInHealthApp) {
                FCWLogUtil.d(TAG, "is nex inner: " + mBindImageView)
                mBindImageView?.setImageResource(R.drawable.bind_child_example_4_2)
                mBindImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
                return
            }
        }


        if (mBindImageView != null
            && DeviceUtil.isFoldable
            && VivoLauncherStateManager.is5and6DesktopLayout(mBindImageView!!.context)
            && !ServiceUtils.isInHealthApp()
        ) {
            // The cast requires the image's parent to be a RelativeLayout. Any other parent throws
            // ClassCastException here.
            val params = mBindImageView!!.layoutParams as RelativeLayout.LayoutParams
            if (DeviceUtil.isNexInnerScreen(context)) {
                params.width = CommonUtil.dip2px(mBindImageView!!.context, 179f)
            } else {
                params.width = CommonUtil.dip2px(mBindImageView!!.context, 146f)
            }
            params.height = params.width
            params.addRule(ALIGN_PARENT_BOTTOM)
            mBindImageView!!.layoutParams = params
            mBindImageView!!.scaleType = ImageView.ScaleType.FIT_END
        }
    }
}
