/*
 * A page indicator of up to three numbered dots that marks the current page out of a total.
 * setTotalChild sets the total and shows zero, two or three dots. setSelection labels the visible
 * dots with page numbers and styles the selected one larger. setDarkBlue recolors the two shared
 * background drawables and applies the current selection again. When the total is above three, the
 * three labels form a window that keeps the selection in the middle, except at either end.
 * setTotalChild should run before setSelection, because the labeling branch depends on
 * mTotalChild.
 */
package com.vivo.familycare.widget.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.ResourceIds
import com.vivo.familycare.widget.util.NightModeSettingUtils

@RemoteViews.RemoteView
class FcIndicator : LinearLayout {
    private val TAG = "FCW.FcIndicator"
    private var tvFirstDot: TextView? = null
    private var tvSecondDot: TextView? = null
    private var tvThirdDot: TextView? = null
    private var selectDrawable: GradientDrawable? = null
    private var unSelectDrawable: GradientDrawable? = null
    /**
     * A 1-based page number, not a position in the list of dots.
     */
    private var mShowIndex = 1
    /**
     * Assumed to be 3 until setTotalChild is called.
     */
    private var mTotalChild = 3

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as root attaches the children here, so the findViewById calls below
        // can find them.
        View.inflate(context, ResourceIds.layout.widget_child_indicator, this)
        tvFirstDot = findViewById(ResourceIds.id.indicator_first)
        tvSecondDot = findViewById(ResourceIds.id.indicator_second)
        tvThirdDot = findViewById(ResourceIds.id.indicator_third)
        // mutate keeps the setColor calls in setDarkBlue from reaching other users of the same
        // drawable resource. Both drawables are shared by all three dots. If the resource is not a
        // GradientDrawable, the cast throws.
        selectDrawable =
            ResourcesCompat.getDrawable(resources, ResourceIds.drawable.indicator_selector_bg, null)?.mutate() as GradientDrawable
        unSelectDrawable =
            ResourcesCompat.getDrawable(resources, ResourceIds.drawable.indicator_unselector_bg, null)?.mutate() as GradientDrawable
        NightModeSettingUtils.forbidNightMode(this)
    }

    /**
     * The dot must be non-null and its layout params must be RelativeLayout.LayoutParams, or this
     * throws. A selected dot gets 10dip text and the select size; an unselected dot gets 8dip text
     * and the unselect size.
     */
    private fun setTextViewDrawable(
        textView: TextView?,
        index: String,
        isSelect: Boolean
    ) {
        val viewParams = textView!!.layoutParams as RelativeLayout.LayoutParams
        if (isSelect) {
            textView.background = selectDrawable
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10F)
            viewParams.width =
                resources.getDimensionPixelOffset(ResourceIds.dimen.indicator_select_width_height)
            viewParams.height =
                resources.getDimensionPixelOffset(ResourceIds.dimen.indicator_select_width_height)
        } else {
            textView.background = unSelectDrawable
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8F)
            viewParams.width =
                resources.getDimensionPixelOffset(ResourceIds.dimen.indicator_unselect_width_height)
            viewParams.height =
                resources.getDimensionPixelOffset(ResourceIds.dimen.indicator_unselect_width_height)
        }
        // Assigning the params again requests a layout, so the new size takes effect.
        textView.layoutParams = viewParams
        textView.text = index
    }

    /**
     * A count of 0, 1 or a negative number hides every dot, so a single page shows no indicator.
     */
    private fun updateDotByCount(count: Int) {
        FCWLogUtil.d(TAG, "updateDotByCount $count")
        if (count < 2) {
            tvFirstDot?.visibility = View.GONE
            tvSecondDot?.visibility = View.GONE
            tvThirdDot?.visibility = View.GONE
        } else if (count == 2) {
            tvFirstDot?.visibility = View.VISIBLE
            tvSecondDot?.visibility = View.VISIBLE
            tvThirdDot?.visibility = View.GONE
        } else {
            tvFirstDot?.visibility = View.VISIBLE
            tvSecondDot?.visibility = View.VISIBLE
            tvThirdDot?.visibility = View.VISIBLE
        }
    }

    /**
     * For example, with a total of 5: index 1 gives labels 1, 2, 3 with the first selected; index
     * 3 gives 2, 3, 4 with the middle selected; index 5 gives 3, 4, 5 with the last selected. With
     * a total of 2, any index other than 1 or 2 changes nothing.
     */
    private fun updateDotBySelection(index: Int) {
        FCWLogUtil.d(TAG, "updateDotBySelection $index  $mTotalChild")
        if (mTotalChild == 2) {
            when (index) {
                1 -> {
                    setTextViewDrawable(tvFirstDot, 1.toString(), isSelect = true)
                    setTextViewDrawable(tvSecondDot, 2.toString(), isSelect = false)
                }
                2 -> {
                    setTextViewDrawable(tvFirstDot, 1.toString(), isSelect = false)
                    setTextViewDrawable(tvSecondDot, 2.toString(), isSelect = true)
                }
            }
        } else {
            if (index == 1) {
                setTextViewDrawable(tvFirstDot, index.toString(), isSelect = true)
                setTextViewDrawable(tvSecondDot, (index + 1).toString(), isSelect = false)
                setTextViewDrawable(tvThirdDot, (index + 2).toString(), isSelect = false)
            } else if (index == mTotalChild) {
                setTextViewDrawable(tvFirstDot, (mTotalChild - 2).toString(), isSelect = false)
                setTextViewDrawable(tvSecondDot, (mTotalChild - 1).toString(), isSelect = false)
                setTextViewDrawable(tvThirdDot, mTotalChild.toString(), isSelect = true)
            } else {
                setTextViewDrawable(tvFirstDot, (index - 1).toString(), isSelect = false)
                setTextViewDrawable(tvSecondDot, index.toString(), isSelect = true)
                setTextViewDrawable(tvThirdDot, (index + 1).toString(), isSelect = false)
            }
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    fun setSelection(index: Int, isForceRefresh: Boolean = false) {
        // mShowIndex starts at 1, so a first setSelection(1) without isForceRefresh returns here
        // without styling. setDarkBlue restyles the current index.
        if (mShowIndex == index && !isForceRefresh) {
            return
        }
        FCWLogUtil.d(TAG, "setSelection $index  $isForceRefresh")
        // Stored before the restyle so that setDarkBlue restyles this same index later.
        mShowIndex = index
        updateDotBySelection(index)
    }

    /**
     * lightBg colors the selected dot and darkBg colors the unselected dots. The restyle runs even
     * if setSelection never has, in which case page 1 is styled.
     */
    fun setDarkBlue(lightBg: Int, darkBg: Int) {
        FCWLogUtil.d(TAG, "setDarkBlue")
        selectDrawable?.setColor(lightBg)
        unSelectDrawable?.setColor(darkBg)
        updateDotBySelection(mShowIndex)
    }

    /**
     * Only visibility changes here. Labels and styling stay as they are until the next
     * setSelection(index, true) or setDarkBlue.
     */
    fun setTotalChild(count: Int) {
        mTotalChild = count
        updateDotByCount(count)
    }
}
