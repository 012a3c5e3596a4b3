/*
 * A ViewPager adapter that shows one externally supplied ViewPagerItemLayout per bound child and
 * fills each one as it is attached. The page count follows the bound child list. Callers must set
 * the container map, child list, listener, indicator and current item before pages are
 * instantiated. It is also the pager's PageTransformer, which stacks the pages.
 */
package com.vivo.familycare.widget.view

import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vivo.common.bean.ChildListInfo
import com.vivo.common.util.FCWLogUtil

@RemoteViews.RemoteView
class WidgetViewPagerAdapter(private val count: Int) : PagerAdapter(), ViewPager.PageTransformer {

    private val childViewMap: MutableMap<Int, FrameAnimImageView> = LinkedHashMap()
    private var currentItem = 0

    /**
     * Keyed by page position. The same container instances are re-added after destroyItem, because
     * removal never drops them from this map.
     */
    private var frameViewList: MutableMap<Int, ViewPagerItemLayout>? = null // 存放自定义的View View就是容器

    private var indicator: FcIndicator? = null
    private var communicationListener: WidgetViewPager.CommunicationListener? = null

    private var bindChildrenInfo: MutableList<ChildListInfo>? = null

    companion object {
        const val TAG = "FCW.WidgetViewPagerAdapter"
    }

    fun getBindChildrenInfo(): List<ChildListInfo>? {
        return bindChildrenInfo
    }

    fun setBindChildrenInfo(childInfo: MutableList<ChildListInfo>) {
        bindChildrenInfo = childInfo
    }

    fun setCommunicationListener(listener: WidgetViewPager.CommunicationListener) {
        communicationListener = listener
    }

    fun setCurrentItem(currentShowItem: Int) {
        currentItem = currentShowItem
    }

    fun setFrameViewList(data: MutableMap<Int, ViewPagerItemLayout>) {
        frameViewList = data
    }

    fun setIndicator(fcvPageIndicator: FcIndicator?) {
        indicator = fcvPageIndicator
    }

    override fun getCount(): Int {
        // Returns 0 until setBindChildrenInfo is called, so an unbound pager shows no pages.
        return bindChildrenInfo?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Returns the container itself, which is what isViewFromObject's identity check expects.
     * Failures in adding or refreshing are only logged, but the return line still needs an entry
     * at this position.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        try {
            container.addView(frameViewList!![position])
            frameViewList!![position]!!
                .refreshData(
                    bindChildrenInfo!![position],
                    bindChildrenInfo!!.size,
                    position,
                    currentItem,
                    communicationListener,
                    indicator
                )
        } catch (e: Exception) {
            FCWLogUtil.i(TAG, "instantiateItem exception $e")
        }
        return frameViewList!![position]!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * The child list is the reference passed to setBindChildrenInfo, so the caller's list is
     * cleared too and getCount drops to 0.
     */
    fun releaseAllData() {
        communicationListener = null
        childViewMap.clear()
        bindChildrenInfo?.clear()
        frameViewList?.clear()
    }

    override fun getItemPosition(obj: Any): Int {
        // Forces the pager to drop and re-instantiate every page on each data change, so
        // refreshData runs again with current data.
        return PagerAdapter.POSITION_NONE
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
    }

    fun getCurrentView(index: Int): View? {
        FCWLogUtil.d(TAG, "getCurrentView, index: $index")
        return childViewMap[index]
    }

    /**
     * For a 1000px page, position 0.5 gives translationX -500, which holds the page in place
     * beneath the current one. Position -0.5 gives 500, then 500 + (-500) = 0, so it scrolls away
     * normally. z uses the constructor count: with count 3, position 1 sits at z 2, below the
     * current page.
     */
    override fun transformPage(view: View, position: Float) {
        view.translationX = -position * view.width
        if (position < 0) {
            view.translationX = (view.translationX + view.width * position)
        }
        view.z = count - position
    }
}
