/*
 * Adjusts and inspects widget views: it resizes an image on foldable devices in portrait, turns
 * off a per-view night mode through reflection, finds the enclosing AppWidgetHostView by walking
 * up the parent chain, and looks up a declared method reflectively. The methods share no state and
 * can be called in any order. The reflective paths catch their exceptions and log them, so callers
 * get null or no effect instead of a crash.
 */
package com.vivo.familycare.widget.util

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.manager.VivoLauncherStateManager
import java.lang.reflect.Method

object ViewUtils {

    private const val TAG = "FCW.ViewUtils"

    /**
     * 沉浸式图片适配
     */
    fun adapterImageView(
        imageView: AppCompatImageView?,
        isLandscape: Boolean
    ) {
        // Acts only when the view is non-null, the device is foldable, the launcher reports the
        // layout checked by is5and6DesktopLayout, and the screen is in portrait. In any other case
        // the view keeps its current layout.
        if (imageView != null && DeviceUtil.isFoldable && VivoLauncherStateManager.is5and6DesktopLayout(
                imageView.context
            ) && !isLandscape
        ) {
            // The cast assumes the image's parent is a FrameLayout. Any other parent makes this
            // line throw ClassCastException.
            val params =
                imageView.layoutParams as FrameLayout.LayoutParams
            params.width = CommonUtil.dip2px(imageView.context, 179f)
            // Height copies width, so the image becomes a 179 dp square converted to pixels for
            // the device density.
            params.height = params.width
            if (DeviceUtil.isNexInnerScreen(imageView.context)) {
                params.gravity = Gravity.CENTER
            } else {
                params.gravity = Gravity.BOTTOM
            }
            imageView.layoutParams = params
            // FIT_XY stretches the drawable to fill that square box, ignoring its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    @SuppressLint("PrivateApi")
    fun forbidNightMode(view: View?, mode: Int) {
        try {
            val method: Method
            /**
             * 兼容android 9。 android9禁用护眼模式接口做了调整，
             */
            method = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                val cls = Class.forName("android.view.VivoBaseView")
                cls.getMethod("setNightMode", Int::class.javaPrimitiveType)
            } else {
                val cls = Class.forName("android.view.View")
                cls.getMethod("setNightMode", Int::class.javaPrimitiveType)
            }
            if (method != null) {
                method.isAccessible = true
                method.invoke(view, mode)
            }
        } catch (e: Throwable) {
            FCWLogUtil.e(TAG, "Invoke method forbidNightMode View exception:" + e.message)
        }
    }

    /**
     * 获取桌面部件的HostView
     */
    fun getLauncherAppWidgetHostView(view: View?): AppWidgetHostView? {
        if (view != null) {
            var parent: View = view
            // Climbs parents while each parent is a View. The view root's parent is not a View, so
            // the loop ends there and null is returned if no AppWidgetHostView was met. The
            // starting view itself is never tested.
            while (parent.parent is View) {
                parent = parent.parent as View

                FCWLogUtil.d(TAG, "getLauncherAppWidgetHostView parent: $parent")

                if (parent is AppWidgetHostView) {
                    FCWLogUtil.d(TAG, "getLauncherAppWidgetHostView success")
                    return parent
                }
            }
        }

        return null
    }

    /**
     * Returns the method declared directly on cls, made accessible. getDeclaredMethod does not
     * search superclasses. Returns null when cls or methodName is null, when methodName is empty,
     * or when the lookup throws.
     */
    fun reflectMethod(cls: Class<*>?, methodName: String?, vararg params: Class<*>): Method? {
        var method: Method? = null
        try {
            if (cls != null && methodName != null && methodName.isNotEmpty()) {
                method = cls.getDeclaredMethod(methodName, *params)
                method!!.isAccessible = true
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, e.message ?: "reflectMethod error")
        }
        return method
    }

}
