/*
 * Shows one child's account as a page of a pager-style widget: it inflates its layout once, then
 * refreshData binds a ChildListInfo to the nickname, the "not logged in" label and the animated
 * figure. The figure view and the transition view are wired to each other in both directions. Text
 * and indicator colours come from a dark-or-light decision that refreshData makes. A system colour
 * listener, registered only while the view is attached, repeats that decision or applies the
 * colours it is handed. The listener reads childInfo with !!, so it expects refreshData to have
 * run first.
 */
package com.vivo.familycare.widget.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils

import com.torviria.core.utils.VThemeIconUtils
import com.vivo.common.bean.ChildListInfo
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.R
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.util.NightModeSettingUtils
import com.vivo.familycare.widget.util.ServiceUtils
import com.vivo.familycare.widget.util.ViewUtils
import com.vivo.familycare.widget.util.isDayOrNight
import com.vivo.framework.themeicon.ThemeIconManager

import vivo.app.themeicon.SystemColorListener

/**
 * The annotation lets RemoteViews inflate this class inside an app widget layout.
 */
@RemoteViews.RemoteView
class ViewPagerItemLayout : FrameLayout {
    /**
     * Holds the last data passed to refreshData; the system colour listener reads it again when it
     * re-decides the colours.
     */
    private var childInfo: ChildListInfo? = null
    private var nickName: TextView? = null
    private var transitionImageView: TransitionImageView? = null
    private var frameImageView: FrameAnimImageView? = null
    /**
     * Stays false until the first refreshData, so the gender drawable is set from that path only
     * once.
     */
    private var inited = false
    private var mContext: Context? = null
    /**
     * Set in init from the application package name; together with the Nex inner-screen check it
     * selects the larger drawables and the wider layout.
     */
    private var isHealthApp = false
    private var notLogin: TextView? = null
    private var childStatusLayout: RelativeLayout? = null
    private var childStatus: TextView? = null
    /**
     * Supplied on each refreshData and not created here; only its colours are changed.
     */
    private var fcvPageIndicator: FcIndicator? = null
    /**
     * A new listener is created on every attach and removed on detach, so a detached page receives
     * no colour callbacks.
     */
    private var systemColorListener: SystemColorListener? = null
    private var gender: String = ""


    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        init()
    }

    /**
     * Every constructor stores mContext before calling this, because inflation needs it; inflating
     * with this as root attaches the layout's children directly to the FrameLayout.
     */
    private fun init() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.single_anim_view, this)
        nickName = view.findViewById(R.id.child_nickname)
        transitionImageView = view.findViewById(R.id.transition_image_view)
        frameImageView = view.findViewById(R.id.frame_image_view)
        notLogin = view.findViewById(R.id.not_login)
        childStatusLayout = view.findViewById(R.id.child_status_layout)
        childStatus = view.findViewById(R.id.child_status)
        isHealthApp = context.applicationContext.packageName == "com.vivo.health"
        NightModeSettingUtils.forbidNightMode(this)
    }

    /**
     * Returns true only when the figure's dark resource is ready and useStatus matches the
     * device's code: 7 on "pad", 6 on any other type. For example, a "phone" with useStatus 6 and
     * the dark resource ready gives true, while useStatus 7 on that phone gives false.
     */
    private fun isTooDim(info: ChildListInfo): Boolean {
        FCWLogUtil.d(TAG, "isTooLight")
        val deviceType = info.deviceType
        if (deviceType == "pad") {
            if (info.useStatus == 7) {
                if (frameImageView != null && frameImageView?.isDarkResourceReady == true) {
                    return true
                }
            }
        } else {
            if (info.useStatus == 6) {
                if (frameImageView != null && frameImageView?.isDarkResourceReady == true) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Picks the figure drawable from the gender code. The large variants apply only when
     * showBigNex is true, and any code other than "m" or "f" (for example "x") falls back to
     * pad_2_2_boy_status_99_001.
     */
    private fun setImageResource(gender: String) {
        val nexInnerScreen = DeviceUtil.isNexInnerScreen(context)
        val showBigNex = nexInnerScreen && isHealthApp
        val resId = if (gender == "m") {
            if (showBigNex) {
                R.drawable.pad_4_2_boy_status_99_52
            } else {
                R.drawable.pad_2_2_boy_status_99_001
            }
        } else if (gender == "f") {
            if (showBigNex) {
                R.drawable.pad_4_2_girl_status_99_60
            } else {
                R.drawable.pad_2_2_girl_status_99_001
            }
        } else {
            R.drawable.pad_2_2_boy_status_99_001
        }

        frameImageView?.setImageDrawable(AppCompatResources.getDrawable(context, resId))
    }

    /**
     * Uses the same showBigNex test as setImageResource, so the scale type and text limits match
     * the drawable size. The cast needs the nickname's parent to be a RelativeLayout. notLogin's
     * maxEms is set only in the big branch, so the value stays when the small branch runs later.
     */
    private fun adaptImageForNex() {
        val nexInnerScreen = DeviceUtil.isNexInnerScreen(context)
        val showBigNex = nexInnerScreen && isHealthApp
        val scaleType = if (showBigNex) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_END

        frameImageView?.scaleType = scaleType
        transitionImageView?.scaleType = scaleType
        if (showBigNex) {
            childStatus?.maxEms = 20
            nickName?.maxEms = 40
            val layoutParams = nickName?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = resources.getDimensionPixelOffset(R.dimen.tv_nickname_nex_width)
            nickName?.layoutParams = layoutParams
            notLogin?.maxEms = 10
        } else {
            val lastParams = nickName?.layoutParams as RelativeLayout.LayoutParams
            lastParams.width = resources.getDimensionPixelOffset(R.dimen.tv_nickname_width)
            nickName?.layoutParams = lastParams
            childStatus?.maxEms = 4
            nickName?.maxEms = 20
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // When state is positive, the colours passed in are used directly, and the unselected
        // indicator colour is the primary colour at alpha 128 of 255. Otherwise the decision from
        // refreshData is repeated.
        systemColorListener =
            SystemColorListener { state: Int, primaryColor: Int, secondaryColor: Int ->
                if (state > 0) {
                    childStatus?.setTextColor(primaryColor)
                    nickName?.setTextColor(secondaryColor)
                    fcvPageIndicator?.setDarkBlue(
                        primaryColor,
                        ColorUtils.setAlphaComponent(
                            primaryColor,
                            128
                        )
                    )
                } else {
                    // In this mode the figure's dimness decides: isTooDim true gives dark text.
                    // Otherwise only a logged-in child with useStatus 100 gets the dark UI.
                    if (isDayOrNight()) {
                        if (isTooDim(childInfo!!)) {
                            setDarkEnvUi()
                        } else {
                            setLightEnvUi()
                        }
                    } else {
                        if (childInfo!!.isLogin && childInfo!!.useStatus == 100) {
                            setDarkEnvUi()
                        } else {
                            setLightEnvUi()
                        }
                    }
                }
            }
        // Paired with the unregister in onDetachedFromWindow using the same listener instance.
        ThemeIconManager.getInstance().registerSystemColorChangeListener(systemColorListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FCWLogUtil.d(TAG, "onConfigurationChanged ")
        // Only the health app re-applies the layout, because showBigNex is always false elsewhere.
        if (isHealthApp) {
            adaptImageForNex()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ThemeIconManager.getInstance().unregisterSystemColorChangeListener(systemColorListener)
    }

    /**
     * Call order matters. The figure is dimmed or animated first, then the one-time drawable, the
     * colour choice and the nickname follow, and adaptImageForNex runs last on every call.
     */
    fun refreshData(
        childListInfo: ChildListInfo,
        pageIndex: Int,
        oldIndex: Int,
        newIndex: Int,
        communicationListener: WidgetViewPager.CommunicationListener?,
        fcVIndicator: FcIndicator?
    ) {
        // Any exception, including one from the !! dereferences below, is only logged. The view
        // keeps whatever part of the update was already applied.
        try {
            fcvPageIndicator = fcVIndicator
            if (isHealthApp) {
                ServiceUtils.isServiceUseful(context, isHealthApp)
            }
            FCWLogUtil.d(
                TAG,
                "init data start new " + childListInfo + "  old:" + childInfo?.gender + " " + VThemeIconUtils.enabled
            )
            childInfo = childListInfo
            // A logged-out child gets the label, a figure at 30% alpha and the static gender
            // drawable on every refresh.
            if (!childListInfo.isLogin) {
                notLogin?.visibility = VISIBLE
                frameImageView!!.setChildLogOut()
                frameImageView!!.alpha = 0.3f
                setImageResource(childListInfo.gender!!)
            } else {
                // Logged in: the figure is shown fully opaque and the listeners are connected. The
                // figure starts the transition view and the transition view reports its end back
                // to the figure.
                frameImageView!!.alpha = 1.0f
                notLogin?.visibility = GONE
                ViewUtils.adapterImageView(frameImageView, isHealthApp)
                ViewUtils.adapterImageView(transitionImageView, isHealthApp)
                frameImageView?.setCommunicationListener(communicationListener)
                frameImageView?.setStartAnimTransitionListener(transitionImageView)
                frameImageView?.setContentDescriptionByStatus(
                    childInfo?.deviceType,
                    childInfo?.useStatus
                )
                frameImageView?.injectCacheData(AccountManager.isLogin, "parent", true)
                transitionImageView?.setEndAnimTransitionListener(frameImageView)
                // The status-change animation plays only when the old and new indices are equal.
                if (oldIndex == newIndex) {
                    frameImageView!!.showStatusChangedAnimation(
                        childListInfo.gender,
                        childListInfo.deviceType,
                        childListInfo.lastStatus,
                        childListInfo.useStatus,
                        childListInfo.isLogin
                    )
                }
            }
            frameImageView?.setLastLogin(childInfo!!.isLogin)
            frameImageView?.setChildAccount(childListInfo.account!!)

            // Logged-in pages therefore get the static drawable only on the first call; later
            // calls leave the image to the figure view.
            if (!inited) {
                setImageResource(childListInfo.gender!!)
                inited = true
            }
            FCWLogUtil.d(TAG, "isDayOrNight " + isDayOrNight())
            // The same branch structure as the colour listener, so both paths reach the same
            // result for the same data.
            if (isDayOrNight()) {
                if (isTooDim(childInfo!!)) {
                    setDarkEnvUi()
                } else {
                    setLightEnvUi()
                }
            } else {
                if (childInfo!!.isLogin && childInfo!!.useStatus == 100) {
                    setDarkEnvUi()
                } else {
                    setLightEnvUi()
                }
            }
            gender = childInfo!!.gender!!
            // An empty nickname falls back to the account name; a null nickname throws and lands
            // in the catch.
            if (childInfo!!.nickName!!.isEmpty()) {
                nickName!!.text = childInfo!!.account
            } else {
                nickName!!.text = childInfo!!.nickName
            }
            adaptImageForNex()
            // The system values are refreshed before enabled is read, so the logged theme state is
            // current.
            VThemeIconUtils.refreshSystemValues()
            val themeState = VThemeIconUtils.enabled
            VThemeIconUtils.refreshSystemValues()
            FCWLogUtil.d(TAG, "$themeState   ${VThemeIconUtils.systemColorRom13}")
        } catch (e: Exception) {
            FCWLogUtil.d(TAG, "init data exception " + e.message)
        }

    }

    /**
     * When the system theme is enabled, the theme colours are the same as in setLightEnvUi. In
     * that case only the status background differs between the two.
     */
    fun setDarkEnvUi() {
        if (VThemeIconUtils.enabled) {
            childStatus?.setTextColor(ThemeIconManager.getInstance().systemPrimaryColor)
            nickName?.setTextColor(ThemeIconManager.getInstance().systemSecondaryColor)
            fcvPageIndicator?.setDarkBlue(
                ThemeIconManager.getInstance().systemPrimaryColor,
                ColorUtils.setAlphaComponent(
                    ThemeIconManager.getInstance().systemPrimaryColor,
                    128
                )
            )
        } else {
            // Without the theme, both texts use dark_env_text_color and the indicator uses the
            // fixed selected and unselected resources.
            nickName?.setTextColor(context.getColor(R.color.dark_env_text_color))
            childStatus?.setTextColor(context.getColor(R.color.dark_env_text_color))
            fcvPageIndicator?.setDarkBlue(
                context.getColor(R.color.indicator_selected),
                context.getColor(R.color.indicator_unselected)
            )
        }
        childStatusLayout?.setBackgroundColor(context.getColor(R.color.widget_background_dark_blue))
    }

    /**
     * The light counterpart: black text without the theme, and the widget_bg background for the
     * status area.
     */
    fun setLightEnvUi() {
        if (VThemeIconUtils.enabled) {
            childStatus?.setTextColor(ThemeIconManager.getInstance().systemPrimaryColor)
            nickName?.setTextColor(ThemeIconManager.getInstance().systemSecondaryColor)
            fcvPageIndicator?.setDarkBlue(
                ThemeIconManager.getInstance().systemPrimaryColor,
                ColorUtils.setAlphaComponent(
                    ThemeIconManager.getInstance().systemPrimaryColor,
                    128
                )
            )
        } else {
            childStatus?.setTextColor(context.getColor(R.color.black))
            nickName?.setTextColor(context.getColor(R.color.black))

            fcvPageIndicator?.setDarkBlue(
                context.getColor(R.color.indicator_selected),
                context.getColor(R.color.indicator_unselected)
            )
        }
        childStatusLayout?.setBackgroundColor(context.getColor(R.color.widget_bg))
    }

    companion object {
        /**
         * Tag passed to every FCWLogUtil call in this class.
         */
        const val TAG = "FCW.ViewPagerItemLayout"
    }
}
