/*
 * Wraps a scrollable content view with an optional refresh header before it and an optional
 * load-more footer after it, and translates them when the content is pulled past its edges.
 * Displacement comes from nested scrolling (onNestedPreScroll retracts 1:1, onNestedScroll extends
 * with damping through onScroll), from drags begun outside the first child, and from a
 * SpringScroller that computeScroll samples for fling bounces and settling springs. Every route
 * ends in transContent, transHeader and transFooter, which keep the shared mMoveDistance: positive
 * toward the header, negative toward the footer. A status number, negative for refresh and
 * positive for load more, decides on release whether to spring to a max offset and notify
 * listeners.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.vivo.springkit.R;
import com.vivo.springkit.nestedScroll.NestedScrollListener;

import java.util.ArrayList;
import java.util.List;

import log.SpringKitLog;
import scroller.SpringScroller;
import physics.PhysicsSpringConfig;
import edge.ScrollEdgeUtil;

/**
 * Acts as a nested-scrolling parent for the content view through mParentHelper. When
 * mChildHelperNestedScrollingEnabled is set, it also passes leftover scroll and flings up to its
 * own ancestor through mChildHelper, so it can sit in the middle of a nested-scroll chain.
 */
public class NestedScrollRefreshLoadMoreLayout extends LinearLayout implements NestedScrollingParent{

    /**
     * Divisor used by calculateLayoutDistance once the pull passes the header or footer max
     * offset. With 2, the header or footer advances half a pixel per pixel of content travel
     * there. Example: header max 200 and displacement 300 give (300 + 200) / 2 = 250.
     */
    private static final float DEFAULT_DISTANCE_FACTOR = 2.0f;

    public static final int DRAG_BEYOND_TOP = 1;
    public static final int DRAG_BEYOND_BOTTOM = 2;
    public static final int DRAG_BEYOND_LEFT = 3;
    public static final int DRAG_BEYOND_RIGHT = 4;

    /**
     * Completion styles for requestLoadingMore(false, style). ADD fades the footer and folds the
     * displacement into the content's scroll. HOLD only notifies the footer and returns to
     * default. DISABLE springs the footer back and switches load more off once that spring ends.
     * OVERTIME springs everything back to 0. BACK springs back and leaves the status to be reset
     * when the rebound ends. Any other value does nothing.
     */
    public static final int FOOTER_COMPLETE_STYLE_ADD = 0;
    public static final int FOOTER_COMPLETE_STYLE_HOLD = 1;
    public static final int FOOTER_COMPLETE_STYLE_DISABLE = 2;
    public static final int FOOTER_COMPLETE_STYLE_OVERTIME = 3;
    public static final int FOOTER_COMPLETE_STYLE_BACK = 4;

    private final String TAG = "NestedScrollRefreshLoadMoreLayout";

    /**
     * Bound from the inflated children in initView. Header and footer stay null when they are
     * absent or lack their trigger type, and most code reaches them only behind isRefreshEnabled
     * or isLoadMoreEnabled, which check for null.
     */
    protected View mContentView;
    protected View mRefreshHeader;
    protected View mLoadMoreFooter;
    /**
     * Called from the wrapped callbacks' onRefresh and onLoadMore only after the status has
     * reached refreshing or loading more. Either listener may stay null.
     */
    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    private DragCallback mNestedDragCallback;

    // 当前回弹方向, -1为无效
    private int mOrientation = -1;
    private NestedScrollListener mNestedListener;
    /**
     * Whether leftover scroll and flings are passed to an outer nested-scrolling parent. The
     * constructor's attribute loop writes this field directly because mChildHelper is only created
     * after that loop; the value is then applied to the helper.
     */
    private boolean mChildHelperNestedScrollingEnabled = false;
    /**
     * mParentHelper records the nested scroll accepted from the content. mChildHelper is this
     * view's link upward to its own nested-scrolling parent.
     */
    private final NestedScrollingParentHelper mParentHelper;
    private final NestedScrollingChildHelper mChildHelper;

    /**
     * Scratch arrays reused by every upward dispatch. mParentConsumed is read right after
     * dispatchNestedPreScroll returns true, and onNestedScroll also feeds mParentOffsetInWindow
     * into onScroll.
     */
    protected int[] mParentOffsetInWindow = new int[2];
    protected int[] mParentConsumed = new int[2];

    // 上一次的位移距离
    protected float mLastMoveDistance = 0f;

    /**
     * True while a spring or bounce owns the displacement. While set, onNestedPreFling swallows
     * flings and computeScroll routes frames to header, footer and content instead of checking
     * edges. It is cleared on the first touch move and when computeScroll finds the scroller done.
     */
    private boolean mIsOverScrollTriggered = false;
    /**
     * When false, dispatchTouchEvent returns true without passing events on, so no child receives
     * any touch.
     */
    private boolean mIsTouchEnable = true;// 是否可以触发dispatchtouchevent
    /**
     * Applied only during the first three moves of a gesture, and lifted again on up or cancel.
     */
    private boolean mIsDisallowIntercept = false;// 是否需要禁止父布局拦截

    /**
     * ViewParents that get the same requestDisallowInterceptTouchEvent value as the direct parent.
     * Null entries are skipped, and an entry added twice is called twice.
     */
    private final List<ViewParent> mDisallowInterceptViews = new ArrayList<>();

    /**
     * Per-edge overscroll switches. Through isRefreshEnabled and isLoadMoreEnabled, the top and
     * left switches also gate refresh and the bottom and right switches gate load more. Their
     * setters also size the matching pull limits.
     */
    private boolean mIsTopOverScrollEnabled = true;
    private boolean mIsBottomOverScrollEnabled = true;
    private boolean mIsLeftOverScrollEnabled = true;
    private boolean mIsRightOverScrollEnabled = true;

    // 最大可滑动距离
    private int mMaxPullDownDistance;
    /**
     * Each limit is the screen height or width when its edge is enabled and 0 otherwise. A limit
     * of 0 turns off damping in calculateDampingDistance. transContent, transHeader and
     * transFooter ignore any displacement larger than the greater of the two limits on the active
     * axis.
     */
    private int mMaxPullUpDistance;
    private int mMaxPullLeftDistance;
    private int mMaxPullRightDistance;

    /**
     * Raw screen coordinates of the touch down; each move measures its total offset from here.
     */
    private float mLastX = 0f;
    private float mLastY = 0f;
    /**
     * Total offset of the previous move from the down point. Subtracting the new total from it
     * gives the per-event step that is fed to onScroll.
     */
    private float mLastDeltaX;
    private float mLastDeltaY;
    /**
     * Last sampled scroller position on each axis. computeScroll turns consecutive samples into
     * deltas, and onPreFling zeroes the value because every tracking fling starts at 0.
     */
    private int mLastScrollX;
    private int mLastScrollY;
    /**
     * 是否消费touch move事件.当点击操作时, 发生轻微滑动不应该触发滑动事件
     */
    private boolean mConsumeMoveEvent = false;
    /**
     * 统计dispatchtouchstart后 move的次数
     */
    private int mMoveIndex = 0;
    /**
     * Set on down and cleared by onStartScroll on the first move, so a running animation is
     * aborted once per gesture.
     */
    private boolean mNeedStartScroll = false;
    /**
     * Set by the request methods. While set, header or footer count as displaced even at their
     * start position, and onMove reports an automatic rather than a user move. Cleared when the
     * scroller finishes.
     */
    private boolean mIsForceScroll = false;
    /**
     * True from the first move until up or cancel. onPreScroll forwards positive leftover scroll
     * to the outer parent only while this holds.
     */
    private boolean mIsTouchMove = false;
    /**
     * Created only in initScroller, which runs from onFinishInflate. Code paths that use it
     * without a null check therefore need inflation to have happened.
     */
    private SpringScroller mScroller;

    // 内容当前位移距离
    protected float mMoveDistance;

    /**
     * Negative values are refresh states and positive values are load-more states (see Status), so
     * a comparison against STATUS_DEFAULT picks the side.
     */
    private int mStatus = Status.STATUS_DEFAULT;

    /**
     * 取消刷新或加载更多的延迟时间
     */
    private long mCancelRefreshLoadMoreDuration = 200L;
    long mResetContentViewDuration = 100L;

    // 刷新头部高度
    private float mRefreshHeaderLength = 0f;

    // 加载更多底部高度
    private float mLoadMoreFooterLength = 0f;
    // 整个刷新偏移位置
    private float mRefreshHeaderMaxOffset = 0f;

    // 整个加载更多偏移位置
    private float mLoadMoreFooterMaxOffset = 0f;

    // 加载更多是否完全禁用
    boolean mIsCompleteStyleDisable = false;

    // 头部初始位置
    private float mHeaderInitPosition = 0f;

    // 底部初始位置
    private float mFooterInitPosition = 0f;

    // 内容view长度
    private int mContentViewLength;

    /**
     * 刷新和加载更多开关
     */
    private boolean mIsRefreshEnabled = false;
    /**
     * Raw switches only. isRefreshEnabled and isLoadMoreEnabled also require the header or footer
     * and the matching edge to be enabled.
     */
    private boolean mIsLoadMoreEnabled = false;

    /**
     * 上拉无数据时，是否还可以继续加载更多
     */
    private boolean mNeedContinueLoadWhileNoMoreData = true;

    /**
     * footer复位动画进行中
     */
    private boolean mIsResetFooterAnim = false;
    /**
     * When on, transFooter starts loading as soon as the footer moves during swiping or release,
     * instead of waiting for the finger to lift. onScroll and onPreScroll then keep the loading
     * status while the footer moves.
     */
    private boolean mAutoLoadMoreEnabled = false;

    /**
     * 超出最大偏移后布局距离的缩放系数
     */
    private float mDistanceFactor = DEFAULT_DISTANCE_FACTOR;

    /**
     * 联动调节Header和Footer是否使用Alpha动画
     */
    private boolean mNeedFooterAlphaAnim = true;
    /**
     * When on, header alpha follows the displacement, from 0 at rest to 1 at the max offset.
     */
    private boolean mNeedHeaderAlphaAnim = true;

    /**
     * 是否在刷新或加载更多时touch事件直接动画停止并回弹置默认
     */
    private boolean mTouchCancelRefreshingOrLoading = false;

    /**
     * 拖拽到最顶端时再次滑动时是否禁用继续拉出刷新的处理
     */
    private boolean mDisableAdditionalRefresh = false;

    // 回弹到特定位置后是否要转换为默认状态
    private boolean mIsResetSpring = false;

    // 过度滚动计算时增加的系数
    private float mScrollFactor = -1.0f;

    // 速度系数
    private float mMultiplier = 1.0f;

    // 阻尼阻力系数（作为参数在{@link #calculateDampingDistance}中使用）
    private float mCoeffZoom = 2.5f;
    /**
     * Together with mCoeffZoom and mCoeffFix, these shape the damping denominator in
     * calculateDampingDistance. Zoom and fix scale its two terms, and the two exponents shape how
     * each term grows with the pull depth.
     */
    private float mCoeffPow = 1.0f;
    private float mCoeffFix = 1.0f;
    private float mCoeffFixFactorPow = 1.2f;
    private boolean mIsDragCallTriggered = false;
    /**
     * 下拉的距离达到该距离是触发dragcall的end点
     */
    private float mDragCallDistance = 600.0f;
    /**
     * dragcall的调用方式
     */
    private int mDragMode = 1;
    /**
     * Set in onTouchEvent when a down lands outside the first child. While set, dispatchTouchEvent
     * drives onScroll from raw moves and settles through onStopNestedScroll on up; it is cleared
     * on up or cancel.
     */
    boolean isDrag = false;
    /**
     * 位移方向与fling方向一致时, 是否禁止该preFling
     */
    private boolean mNeedForbiddenPreFling = true;

    /**
     * Wrappers created in the constructor. They forward events to the header or footer and to the
     * listeners, each filtered by the enabled switch and by the current status.
     */
    private RefreshCallback mRefreshCallback;
    private LoadMoreCallback mLoadMoreCallback;

    /**
     * 添加需要同步禁止拦截touch事件的ViewParent
     */
    public NestedScrollRefreshLoadMoreLayout addDisallowInterceptView(ViewParent view) {
        // The list is not de-duplicated, so a parent added twice needs two
        // removeDisallowInterceptView calls.
        mDisallowInterceptViews.add(view);
        return this;
    }

    /**
     * 记录拖拽回调的触发距离, 回调本身不会被保存
     *
     * @param dragCallback dragCall 回调函数
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout addDragCallback(DragCallback dragCallback, float distance) {
        mDragCallDistance = distance;
        return this;
    }

    /**
     * 添加拖拽回调, 回调本身不会被保存
     *
     * @param dragCallback dragCall 回调函数
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout addDragCallback(DragCallback dragCallback) {
        return this;
    }

    /**
     * 得到当前状态{@link Status#STATUS_DEFAULT}
     * {@link Status#STATUS_SWIPING_TO_REFRESH}
     * {@link Status#STATUS_RELEASE_TO_REFRESH}
     * {@link Status#STATUS_REFRESHING}
     * {@link Status#STATUS_SWIPING_TO_LOAD_MORE}
     * {@link Status#STATUS_RELEASE_TO_LOAD_MORE}
     * {@link Status#STATUS_LOADING_MORE}
     */
    public String getCurrentStatus() {
        // Returns a readable name rather than the numeric status. Values outside the known set
        // give the illegal marker from Status.describe.
        return Status.describe(mStatus);
    }

    public SpringScroller getOverScroller() {
        // Null until onFinishInflate has run.
        return mScroller;
    }

    public float getRefreshHeaderMaxOffset() {
        return mRefreshHeaderMaxOffset;
    }

    public float getLoadMoreFooterMaxOffset() {
        // Always zero or negative, because the footer side uses negative displacement.
        return mLoadMoreFooterMaxOffset;
    }

    public long getResetContentViewDuration() {
        return mResetContentViewDuration;
    }

    public NestedScrollRefreshLoadMoreLayout setResetContentViewDuration(long duration) {
        mResetContentViewDuration = duration;
        return this;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return mCancelRefreshLoadMoreDuration;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

    public float getVelocityMultiplier() {
        return mMultiplier;
    }

    public boolean isChildHelperNestedScrollingEnabled() {
        return mChildHelperNestedScrollingEnabled;
    }

    public OnRefreshListener getOnRefreshListener() {
        return mRefreshListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return mLoadMoreListener;
    }

    /**
     * 拖拽到最顶端时再次滑动时,是否禁用继续拉出刷新的处理
     */
    public boolean isDisableAdditionalRefresh() {
        return mDisableAdditionalRefresh;
    }

    /**
     * 设置拖拽容器是否禁止父控件拦截. <p/>
     * 如：拖拽区高度小于手指所能拖动到达的范围，则其不应该拦截上下拖动的touch事件给父控件
     *
     * @param disallowIntercept If true, the parent do not intercept
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setDisallowIntercept(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setNestedListener(NestedScrollListener listener) {
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setScrollFactor(float scrollFactor) {
        mScrollFactor = scrollFactor;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setCancelRefreshLoadMoreDuration(long duration) {
        mCancelRefreshLoadMoreDuration = duration;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRefreshHeaderMaxOffset(float refreshHeaderMaxOffset) {
        // The sign is dropped and the value is raised to at least the header length, so the offset
        // is positive and never smaller than the header. Example: -50 with a 120 px header gives
        // 120. Before layout the length is still 0, and layoutChildren applies the same floor
        // again.
        if (refreshHeaderMaxOffset < 0) {
            mRefreshHeaderMaxOffset = -refreshHeaderMaxOffset;
        } else {
            mRefreshHeaderMaxOffset = refreshHeaderMaxOffset;
        }
        if (mRefreshHeaderMaxOffset < mRefreshHeaderLength) {
            mRefreshHeaderMaxOffset = mRefreshHeaderLength;
        }
        SpringKitLog.debug(TAG, "刷新头最大位移距离mRefreshHeaderMaxOffset: " + mRefreshHeaderMaxOffset);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooterMaxOffset(float loadMoreFooterMaxOffset) {
        // Stored as a negative value to match the footer's negative displacement, and capped at
        // minus the footer length. Example: 100 with a 150 px footer gives -150. layoutChildren
        // applies the same floor again once the length is known.
        if (loadMoreFooterMaxOffset > 0) {
            mLoadMoreFooterMaxOffset = -loadMoreFooterMaxOffset;
        } else {
            mLoadMoreFooterMaxOffset = loadMoreFooterMaxOffset;
        }
        if (mLoadMoreFooterMaxOffset > -mLoadMoreFooterLength) {
            mLoadMoreFooterMaxOffset = -mLoadMoreFooterLength;
        }
        SpringKitLog.debug(TAG, "上拉加载更多最大位移距离mLoadMoreFooterMaxOffset: " + mLoadMoreFooterMaxOffset);
        return this;
    }

    /**
     * 拖拽到最顶端时再次滑动时,是否禁用继续拉出刷新的处理
     */
    public NestedScrollRefreshLoadMoreLayout setDisableAdditionalRefresh(boolean disableAdditionalRefresh) {
        mDisableAdditionalRefresh = disableAdditionalRefresh;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDragCallDistance(float mDragCallDistance) {
        this.mDragCallDistance = mDragCallDistance;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDragCallMode(int dragCallMode) {
        this.mDragMode = dragCallMode;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setChildHelperNestedScrollingEnabled(boolean enabled) {
        mChildHelperNestedScrollingEnabled = enabled;
        // Keeps the field and the helper in step. onPreScroll reads the field to decide whether to
        // forward scroll upward.
        mChildHelper.setNestedScrollingEnabled(enabled);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setBottomOverScrollEnable(boolean enable) {
        // Enabling an edge gives it a pull limit of the full screen height, and disabling it sets
        // 0, which also removes damping toward that edge. The flag itself is what stops content
        // displacement there in transContent.
        mMaxPullUpDistance = enable ? ScrollEdgeUtil.getScreenHeight(getContext()) : 0;
        mIsBottomOverScrollEnabled = enable;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setTopOverScrollEnable(boolean enable) {
        mMaxPullDownDistance = enable ? ScrollEdgeUtil.getScreenHeight(getContext()) : 0;
        mIsTopOverScrollEnabled = enable;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setLeftOverScrollEnable(boolean enable) {
        // Left-edge overscroll sets mMaxPullRightDistance, as in onFinishInflate: each limit is
        // named after the drag direction that exposes its edge.
        mMaxPullRightDistance = enable ? ScrollEdgeUtil.getScreenWidth(getContext()) : 0;
        mIsLeftOverScrollEnabled = enable;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRightOverScrollEnable(boolean enable) {
        mMaxPullLeftDistance = enable ? ScrollEdgeUtil.getScreenWidth(getContext()) : 0;
        mIsRightOverScrollEnabled = enable;
        return this;
    }

    /**
     * 设置刷新头
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshHeader(View header) {
        // Both interfaces are required because the header receives NestedScrollTrigger events such
        // as onMove and onPrepare, as well as NestedScrollRefreshTrigger's onRefresh.
        if (!(header instanceof NestedScrollRefreshTrigger)
                || !(header instanceof NestedScrollTrigger)) {
            throw new RuntimeException("Refresh header must instanceof NestedScrollRefreshTrigger"
                    + " and NestedScrollTrigger");
        }
        mRefreshHeader = header;
        return this;
    }

    /**
     * 设置加载更多底部
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooter(View footer) {
        // Both interfaces are required because the footer receives NestedScrollTrigger events as
        // well as NestedScrollLoadMoreTrigger's onLoadMore and onLoadMoreComplete.
        if (!(footer instanceof NestedScrollLoadMoreTrigger)
                || !(footer instanceof NestedScrollTrigger)) {
            throw new RuntimeException("load more footer must instanceof NestedScrollLoadMoreTrigger"
                    + " and NestedScrollTrigger");
        }
        mLoadMoreFooter = footer;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        SpringKitLog.debug(TAG, "mRefreshListener: " + listener);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        SpringKitLog.debug(TAG, "mLoadMoreListener: " + listener);
        return this;
    }

    /**
     * @param enabled boolean       true:支持刷新，false:不支持刷新
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean enabled) {
        mIsRefreshEnabled = enabled;
        return this;
    }

    /**
     * @return enabled boolean      true:支持刷新，false:不支持刷新
     */
    public boolean isRefreshEnabled() {
        // Refresh needs the switch, a header, and the edge that exposes the header: top when
        // vertical, left when horizontal.
        return isVertical()
                ? mIsRefreshEnabled && mRefreshHeader != null && mIsTopOverScrollEnabled
                : mIsRefreshEnabled && mRefreshHeader != null && mIsLeftOverScrollEnabled;
    }

    /**
     * @return isRefreshing boolean true:正刷新，false:未刷新
     */
    public boolean isRefreshing() {
        return Status.isRefreshingState(mStatus);
    }

    /**
     * 主动开始或结束一次刷新
     */
    public void requestRefreshing(boolean refreshing) {
        requestRefreshing(refreshing, false);
    }

    /**
     * 主动开始或结束一次刷新
     */
    public void requestRefreshing(boolean refreshing, boolean isForce) {
        if (!isRefreshEnabled()) {
            SpringKitLog.warn(TAG, "refresh失败，可能是开关未开启或刷新头布局为空");
            return;
        } else {
            SpringKitLog.debug(TAG, "requestRefreshing:" + refreshing + ", mStatus:" + Status.describe(mStatus)
                    + ", mRefreshHeaderMaxOffset: " + mRefreshHeaderMaxOffset);
        }
        if (refreshing) {
            // Starting is refused while any non-default status is active, unless isForce is set.
            if (!isForce && !Status.isIdleState(mStatus)) {
                return;
            }
            // onPrepare runs before the status changes because the wrapped callback forwards it
            // only while idle. onRefresh runs after setStatus because it forwards only in the
            // refreshing status.
            mRefreshCallback.onPrepare();
            abortScroller();
            // Forcing makes computeScroll treat the header as displaced even at its start
            // position, so the header follows the spring started below, and it marks onMove as
            // automatic.
            mIsForceScroll = true;
            setStatus(Status.STATUS_REFRESHING);
            mRefreshCallback.onRefresh();
            // Springs from the current displacement to the header max offset.
            startRefreshLoadMoreSpring();
        } else {
            // Finishing is ignored unless the status is a refresh state (negative) or isForce is
            // set.
            if (!isForce && mStatus >= Status.STATUS_DEFAULT) {
                return;
            }
            abortScroller();
            mRefreshCallback.onComplete();
            // The header shows its completed state for mCancelRefreshLoadMoreDuration before the
            // spring back to 0 starts. The status turns default at that moment, while the spring
            // is still running.
            postDelayed(() -> {
                resetSpring();
                setStatus(Status.STATUS_DEFAULT);
            }, mCancelRefreshLoadMoreDuration);
        }
    }

    /**
     * @return enabled boolean      true:支持加载更多，false:不支持加载更多
     */
    public boolean isLoadMoreEnabled() {
        return isVertical()
                ? mIsLoadMoreEnabled && mLoadMoreFooter != null && mIsBottomOverScrollEnabled
                : mIsLoadMoreEnabled && mLoadMoreFooter != null && mIsRightOverScrollEnabled;
    }

    /**
     * @return isLoadingMore boolean true:正加载更多，false:未加载更多
     */
    public boolean isLoadingMore() {
        return Status.isLoadingMoreState(mStatus);
    }

    /**
     * 主动开始或结束一次加载更多
     */
    public void requestLoadingMore(boolean loadingMore) {
        requestLoadingMore(loadingMore, FOOTER_COMPLETE_STYLE_HOLD);
    }

    /**
     * 主动开始或结束一次加载更多
     */
    public void requestLoadingMore(boolean loadingMore, int style) {
        requestLoadingMore(loadingMore, style, false);
    }

    /**
     * 主动开始或结束一次加载更多
     */
    public void requestLoadingMore(boolean loadingMore, int style, boolean isForce) {
        if (!isLoadMoreEnabled()) {
            SpringKitLog.warn(TAG, "load more失败，可能是开关未开启或加载更多布局为空");
            return;
        } else {
            SpringKitLog.debug(TAG, "requestLoadingMore:" + loadingMore + ", mStatus:" + Status.describe(mStatus)
                    + ", mLoadMoreFooterMaxOffset" + mLoadMoreFooterMaxOffset);
        }
        if (loadingMore) {
            // With no more data to load, starting load more is refused entirely, even when forced.
            if (!mNeedContinueLoadWhileNoMoreData) {
                SpringKitLog.warn(TAG, "mNeedContinueLoadWhileNoMoreData为false，将不会加载更多数据！");
                return;
            }
            if (!isForce && !Status.isIdleState(mStatus)) {
                return;
            }
            // Same order as for refresh: onPrepare while still idle, then loading status, then
            // onLoadMore, then the spring to the footer max offset.
            mLoadMoreCallback.onPrepare();
            abortScroller();
            mIsForceScroll = true;
            setStatus(Status.STATUS_LOADING_MORE);
            mLoadMoreCallback.onLoadMore();
            startRefreshLoadMoreSpring();
        } else {
            // The footer fades over 100 ms. Once its alpha drops below 0.2, resetContent moves the
            // displacement into the content's scroll position, and the footer translation is
            // cleared when the fade ends.
            if (style == FOOTER_COMPLETE_STYLE_ADD) {
                if (isForce || Status.isLoadMoreState(mStatus)) {
                    postDelayed(() -> {
                        abortScroller();
                        mFooterAlphaAnim.start();
                        setStatus(Status.STATUS_DEFAULT);
                    }, mCancelRefreshLoadMoreDuration);
                }
            } else if (style == FOOTER_COMPLETE_STYLE_HOLD) {
                // onLoadMoreComplete is called before the status becomes default because the
                // wrapped callback forwards it only while loading more. Header, footer and content
                // stay where they are.
                if (isForce || Status.isLoadMoreState(mStatus)) {
                    mLoadMoreCallback.onLoadMoreComplete();
                    setStatus(Status.STATUS_DEFAULT);
                }
            } else if (style == FOOTER_COMPLETE_STYLE_DISABLE) {
                // mIsCompleteStyleDisable makes computeScroll switch load more off once the footer
                // spring ends. resetFooter drives only the footer, not the content.
                if (isForce || Status.isLoadMoreState(mStatus)) {
                    mLoadMoreCallback.onComplete();
                    postDelayed(() -> {
                        abortScroller();
                        mIsCompleteStyleDisable = true;
                        resetFooter();
                        setStatus(Status.STATUS_DEFAULT);
                    }, mCancelRefreshLoadMoreDuration);
                }
            }else if(style == FOOTER_COMPLETE_STYLE_OVERTIME){
                // After the delay, header, footer and content all spring back to 0 and the status
                // returns to default.
                if (isForce || Status.isLoadMoreState(mStatus)) {
                    mLoadMoreCallback.onComplete();
                    postDelayed(() -> {
                        abortScroller();
                        resetSpring();
                        setStatus(Status.STATUS_DEFAULT);
                    }, mCancelRefreshLoadMoreDuration);
                }
            }else if (style == FOOTER_COMPLETE_STYLE_BACK) {
                // Acts only in a load-more state; isForce is not checked here. The status is left
                // unchanged. mIsResetSpring lets the load-more callback's onReboundAnimationEnd
                // set it to default once the spring has brought the footer home.
                if (Status.isLoadMoreState(mStatus)) {
                    abortScroller();
                    mLoadMoreCallback.onComplete();
                    postDelayed(() -> {
                        mIsResetSpring = true;
                        resetSpring();
                    }, mCancelRefreshLoadMoreDuration);
                }
            }
        }
    }

    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean enabled) {
        mIsLoadMoreEnabled = enabled;
        // Re-enabling clears the flag set by the DISABLE completion style, so the next finished
        // spring does not switch load more off again.
        if (mIsLoadMoreEnabled) {
            mIsCompleteStyleDisable = false;
        }
        return this;
    }

    /**
     * 设置回弹使用的弹簧参数
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setBounceConfig(double tension, double friction) {
        // Assigns a static field, so the bounce config applies to every SpringScroller axis
        // scroller in the process, not only this layout's.
        SpringScroller.AxisScroller.sBounceConfig = new PhysicsSpringConfig(tension, friction);
        return this;
    }

    private boolean startFlingIfNeed(float velocityX, float velocityY) {
        SpringKitLog.debug(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = "
                + velocityY + ", moveDistance = " + mMoveDistance);

        // At rest, a fling toward an edge whose overscroll is disabled is left entirely to the
        // child, and no tracking fling starts.
        if (mMoveDistance == 0) {
            if (isVertical()) {
                if ((!mIsTopOverScrollEnabled && velocityY < 0) ||
                        (!mIsBottomOverScrollEnabled && velocityY > 0)) {
                    return false;
                }
            } else {
                if ((!mIsLeftOverScrollEnabled && velocityX < 0) ||
                        (!mIsRightOverScrollEnabled && velocityX > 0)) {
                    return false;
                }
            }
        }
        // While refreshing with additional refresh disabled, a fling toward the top is swallowed.
        if (mDisableAdditionalRefresh && isRefreshEnabled() && velocityY < 0 && isRefreshing()) {
            return true;
        }
        if (mIsOverScrollTriggered) {
            // 回弹结束前直接拦截preFling
            SpringKitLog.debug(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (isVertical()) {
            // A fling whose sign matches the displacement is swallowed, or, if
            // mNeedForbiddenPreFling is off, allowed after the running animation is stopped.
            // Example: with the header shown (displacement 80), velocityY 1200 has the same sign
            // and is blocked by default.
            if ((velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0)) {
                if (mNeedForbiddenPreFling) {
                    SpringKitLog.debug(TAG, "PreFling forbidden!");
                    return true;
                } else {
                    abortScroller();
                }
            }
        } else {
            if ((velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0)) {
                if (mNeedForbiddenPreFling) {
                    SpringKitLog.debug(TAG, "PreFling forbidden!");
                    return true;
                } else {
                    abortScroller();
                }
            }
        }
        // Returning false lets the child fling normally. Meanwhile onPreFling runs a parallel
        // fling on mScroller, whose position computeScroll uses to notice when the child reaches
        // its edge.
        onPreFling(velocityX, velocityY);
        return false;
    }

    private void onPreFling(float velocityX, float velocityY) {
        if (isVertical()) {
            // The fling is unbounded and starts at 0, so mLastScrollY must restart at 0 for the
            // first delta in computeScroll to be the fling's own step.
            mLastScrollY = 0;
            mScroller.fling(0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastScrollX = 0;
            mScroller.fling((int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    private void handleDrag(float rawDragOffset) {
    }

    private void doDragCall() {
    }

    /**
     * overscroll回弹处理
     */
    private void overScroll(int distance, int orientation) {
        // The flag stops computeScroll from triggering another overscroll and routes later frames
        // to header, footer and content. mOrientation tells onSpringScroll which side to move, and
        // distance is only logged by doSpringBack.
        mIsOverScrollTriggered = true;
        mOrientation = orientation;
        doSpringBack(orientation, distance);
    }

    private void requestDisallowIntercept(boolean disallowIntercept) {
        for (ViewParent v : mDisallowInterceptViews) {
            if (v != null) {
                v.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
    }

    // orientation: 0上, 1下, 2左, 3右
    private void doSpringBack(int orientation, float distance) {
        // The bounce starts with the tracking fling's current velocity, scaled by mMultiplier. The
        // sign is flipped to match displacement, which is positive toward the header, while the
        // tracking position falls when flinging toward the top.
        int velocity = isVertical() ? (int) (mScroller.mScrollerY.mCurrVelocity * mMultiplier)
                : (int) (mScroller.mScrollerX.mCurrVelocity * mMultiplier);
        SpringKitLog.debug(TAG, "overScroll offset= " + distance + " velocity= " + velocity
                + ", orientation= " + orientation);

        if (isVertical()) {
            if (orientation == 0) {
                mRefreshCallback.onPrepare();
                mScroller.flingVertical(0, -velocity);
            } else if (orientation == 1) {
                // At the bottom or right, the bounce targets the footer max offset when load more
                // is enabled and 0 otherwise. onPrepare reaches the footer only while more data
                // may be loaded.
                if (isLoadMoreEnabled()) {
                    if (mNeedContinueLoadWhileNoMoreData) {
                        mLoadMoreCallback.onPrepare();
                    }
                    mScroller.flingVertical((int) mLoadMoreFooterMaxOffset, -velocity);
                } else {
                    mScroller.flingVertical(0, -velocity);
                }
            }
        } else {
            if (orientation == 2) {
                mRefreshCallback.onPrepare();
                mScroller.flingHorizontal(0, -velocity);
            } else if (orientation == 3) {
                if (isLoadMoreEnabled()) {
                    if (mNeedContinueLoadWhileNoMoreData) {
                        mLoadMoreCallback.onPrepare();
                    }
                    mScroller.flingHorizontal((int) mLoadMoreFooterMaxOffset, -velocity);
                } else {
                    mScroller.flingHorizontal(0, -velocity);
                }
            }
        }
        postInvalidateOnAnimation();
    }

    private boolean inChild(int x, int y) {
        // Tests the point against the first child only, shifting that child's vertical bounds by
        // this view's own scroll.
        if (getChildCount() <= 0) {
            return false;
        }
        int offset = getScrollY();
        // 这里因为只存在siblingview，没有做过多判断，只取了头部的
        View child = getChildAt(0);
        return !(y < child.getTop() - offset || y >= child.getBottom() - offset || x < child
                .getLeft() || x >= child.getRight());
    }

    /**
     * 阻尼动画
     */
    private float calculateDampingDistance(float pullDistance) {
        // The limit follows the pull direction. On the vertical axis a positive pull moves toward
        // the footer and uses mMaxPullUpDistance.
        float MAX_DAMP_DISTANCE = isVertical() ?
                (pullDistance > 0 ? mMaxPullUpDistance : mMaxPullDownDistance) :
                (pullDistance > 0 ? mMaxPullLeftDistance : mMaxPullRightDistance);

        // A limit of 0 means that edge is disabled, and the pull passes through undamped.
        if (MAX_DAMP_DISTANCE == 0) {
            return pullDistance;
        }
        float x = Math.abs(mMoveDistance);
        // The denominator grows with the current displacement x relative to the limit M: zoom *
        // (x/M)^pow + fix * (1 + x/M)^fixPow. With the defaults it is 1 at rest, so the first
        // pixels move 1:1. Example: M 2000 and x 500 give 0.625 + 1.307 = 1.93, so a 20 px pull
        // moves 10 px.
        float ret = pullDistance / (mCoeffZoom * (float) Math.pow((x / MAX_DAMP_DISTANCE), mCoeffPow) +
                mCoeffFix * (float) Math.pow(1 + x / MAX_DAMP_DISTANCE, mCoeffFixFactorPow));
        // Truncation toward zero means small pulls deep in the stretch produce no movement. In the
        // example above, a 1 px pull gives 0.52 and moves 0.
        int offset = (int) ret;
        return offset;
    }

    /**
     * 超出最大偏移后的布局距离
     */
    private float calculateLayoutDistance(float distance) {
        // Used only beyond the max offset. The result equals the max offset at the boundary and
        // then grows at 1 / mDistanceFactor. Example: header max 200 and distance 300 with factor
        // 2 give 250; footer max -200 and distance -300 give -250.
        if (distance == 0) {
            return distance;
        }
        if (distance > 0) {
            distance = (distance + mRefreshHeaderMaxOffset) / mDistanceFactor;
        } else {
            distance = (distance + mLoadMoreFooterMaxOffset) / mDistanceFactor;
        }
        return distance;
    }

    private boolean isLoadMoreFooterTrans() {
        // getY and getX include translation, so the footer counts as displaced whenever its
        // translation is nonzero, and always while a requested load is animating.
        return isVertical() ?
                (isLoadMoreEnabled() && (mLoadMoreFooter.getY() != mFooterInitPosition
                        || mIsForceScroll)) :
                (isLoadMoreEnabled() && (mLoadMoreFooter.getX() != mFooterInitPosition
                        || mIsForceScroll));
    }

    private boolean isRefreshHeaderTrans() {
        return isVertical() ?
                (isRefreshEnabled() && (mRefreshHeader.getY() != mHeaderInitPosition
                        || mIsForceScroll)) :
                (isRefreshEnabled() && (mRefreshHeader.getX() != mHeaderInitPosition
                        || mIsForceScroll));
    }

    /**
     * True once the header is back at the position layoutChildren gave it. computeScroll uses this
     * to fire onReboundAnimationEnd.
     */
    private boolean isRefreshHeaderHoming() {
        return isVertical() ?
                (isRefreshEnabled() && mRefreshHeader.getY() == mHeaderInitPosition)
                : (isRefreshEnabled() && mRefreshHeader.getX() == mHeaderInitPosition);
    }

    private boolean isLoadMoreFooterHoming() {
        return isVertical() ?
                (isLoadMoreEnabled() && mLoadMoreFooter.getY() == mFooterInitPosition)
                : (isLoadMoreEnabled() && mLoadMoreFooter.getX() == mFooterInitPosition);
    }

    private void startRefreshLoadMoreSpring() {
        // Marks the spring so computeScroll moves header, footer and content with it. When the
        // status is neither refreshing nor loading more, no spring starts, though a frame is still
        // requested.
        mIsOverScrollTriggered = true;
        if (isVertical()) {
            if (Status.isRefreshingState(mStatus)) {
                mScroller.springVertical((int) mMoveDistance, (int) mRefreshHeaderMaxOffset);
            } else if (Status.isLoadingMoreState(mStatus)) {
                mScroller.springVertical((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset);
            }
        } else if (Status.isRefreshingState(mStatus)) {
            mScroller.springHorizontal((int) mMoveDistance, (int) mRefreshHeaderMaxOffset);
        } else if (Status.isLoadingMoreState(mStatus)) {
            mScroller.springHorizontal((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset);
        }
        postInvalidateOnAnimation();
    }

    @Override public void computeScroll() {
        // Runs on every draw. While the scroller is active, each frame advances the displacement.
        // Once the scroller is done, the else branch fires rebound callbacks and clears the
        // per-animation flags; later draws find those flags already cleared.
        if (mScroller != null && !mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int delta;
            if (isVertical()) {
                // Only the delta from the previous sample matters for edge detection. When a
                // spring is running, the absolute position is used as the displacement.
                int y = mScroller.mScrollerY.mCurrentPosition;
                delta = y - mLastScrollY;
                mLastScrollY = y;

                // A tracking fling moving toward the top, while not displaced toward the footer
                // and with content that cannot scroll further up, turns into a bounce toward the
                // header. Once mIsOverScrollTriggered is set, later frames skip both edge checks.
                if (!mIsOverScrollTriggered && delta < 0 && mMoveDistance >= 0
                        && !ScrollEdgeUtil.canScrollUp(mContentView)) {
                    overScroll(delta, 0);
                } else if (!mIsOverScrollTriggered && delta > 0 && mMoveDistance <= 0
                        && !ScrollEdgeUtil.canScrollDown(mContentView)) {
                    overScroll(delta, 1);
                } else if (mIsResetFooterAnim) {
                    // 上拉加载复位处理
                    if (isLoadMoreFooterTrans()) {
                        // During the DISABLE-style reset only the footer follows the spring.
                        transFooter(y);
                    }
                } else if (mIsOverScrollTriggered) {
                    // Header or footer follows the spring only while displaced or forced.
                    // onSpringScroll then moves the content and, after an overscroll bounce, moves
                    // the header or footer again with the fling flag.
                    if (isRefreshHeaderTrans()) {
                        transHeader(y);
                    } else if (isLoadMoreFooterTrans()) {
                        transFooter(y);
                    }
                    onSpringScroll(y);
                }
            } else {
                int x = mScroller.mScrollerX.mCurrentPosition;
                delta = x - mLastScrollX;
                mLastScrollX = x;

                if (!mIsOverScrollTriggered && delta < 0 && mMoveDistance >= 0
                        && !ScrollEdgeUtil.canScrollLeft(mContentView)) {
                    overScroll(delta, 2);
                } else if (!mIsOverScrollTriggered && delta > 0 && mMoveDistance <= 0
                        && !ScrollEdgeUtil.canScrollRight(mContentView)) {
                    overScroll(delta, 3);
                } else if (mIsResetFooterAnim) {
                    // 上拉加载复位处理
                    if (isLoadMoreFooterTrans()) {
                        transFooter(x);
                    }
                } else if (mIsOverScrollTriggered) {
                    if (isRefreshHeaderTrans()) {
                        transHeader(x);
                    } else if (isLoadMoreFooterTrans()) {
                        transFooter(x);
                    }
                    onSpringScroll(x);
                }
            }
            // Requests the next frame, so computeScroll keeps running until the scroller reports
            // done.
            invalidate();
        } else {
            SpringKitLog.debug(TAG, "computeScroll finish! moveDistance: " + mMoveDistance
                    + ", lastMoveDistance: " + mLastMoveDistance);
            if (mIsOverScrollTriggered || mIsResetFooterAnim) {
                // Rebound-end callbacks fire only for the side the last displacement was on.
                // Example: with the header back at its start and a previous displacement of 40,
                // the refresh callback fires. The load-more one also requires that more data may
                // be loaded.
                if (isRefreshHeaderHoming() && mLastMoveDistance > 0) {
                    mRefreshCallback.onReboundAnimationEnd();
                }

                if (isLoadMoreFooterHoming() && mNeedContinueLoadWhileNoMoreData
                        && mLastMoveDistance < 0) {
                    mLoadMoreCallback.onReboundAnimationEnd();
                }
            }
            // Clearing these ends the animation phase, so the next fling can trigger a fresh
            // overscroll.
            mIsForceScroll = false;
            mIsOverScrollTriggered = false;
            mIsResetFooterAnim = false;
            mIsDragCallTriggered = false;
            // 加载更多禁用，滑动结束后，禁用掉加载更多功能
            if (mIsCompleteStyleDisable) {
                // Deferred until here so the DISABLE-style footer spring can finish before
                // isLoadMoreEnabled turns false and stops moving the footer.
                setLoadMoreEnabled(false);
            }
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent e) {
        if (!mIsTouchEnable) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture resets the per-gesture move counters and the raw start point.
                mNeedStartScroll = true;
                mMoveIndex = 0;
                mConsumeMoveEvent = false;
                // orientation只用于moving状态的判断, down置为无效
                mOrientation = -1;
                mLastX = e.getRawX();
                mLastY = e.getRawY();
                mLastDeltaX = 0;
                mLastDeltaY = 0;
                // Only when nothing is displaced: a refreshing header that is still shown keeps
                // its status.
                if (mMoveDistance == 0) {
                    if (!Status.isIdleState(mStatus)) {
                        setStatus(Status.STATUS_DEFAULT);
                    }
                    mIsDragCallTriggered = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The first move stops any running spring or fling, so the finger takes over the
                // displacement where it stands.
                if (mNeedStartScroll) {
                    mIsTouchMove = true;
                    mIsResetFooterAnim = false;
                    mIsOverScrollTriggered = false;
                    onStartScroll();
                }
                // Offsets are measured from the down point in raw screen coordinates, so this
                // view's own translation does not affect them.
                float actualX = e.getRawX() - mLastX;
                float actualY = e.getRawY() - mLastY;
                if (isDrag) {
                    if (isVertical()) {
                        // The step is the previous total minus the new one, opposite to the
                        // finger's motion, matching nested-scroll deltas. Example: totals 10 then
                        // 25 give -15, a 15 px pull down that onScroll turns into +15
                        // displacement.
                        onScroll(mLastDeltaY - actualY);
                    } else {
                        onScroll(mLastDeltaX - actualX);
                    }
                }
                mLastDeltaX = actualX;
                mLastDeltaY = actualY;
                // Decided from the first three moves only. While the gesture runs along the
                // layout's axis, the parents are asked not to intercept; a tie between the axes
                // counts as horizontal.
                if (!mConsumeMoveEvent && mIsDisallowIntercept) {
                    // 沿布局方向滑动时禁止父布局拦截
                    ViewParent parent = getParent();
                    if (isVertical()) {
                        boolean disallowIntercept = Math.abs(actualX) < Math.abs(actualY);
                        parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                        requestDisallowIntercept(disallowIntercept);
                    } else {
                        boolean disallowIntercept = Math.abs(actualX) >= Math.abs(actualY);
                        parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                        requestDisallowIntercept(disallowIntercept);
                    }
                }
                mMoveIndex++;
                if (mMoveIndex > 2) {
                    mConsumeMoveEvent = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsTouchMove = false;
                // The disallow request is lifted on up or cancel even if it was never set during
                // the moves.
                if (mIsDisallowIntercept) {
                    ViewParent parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(false);
                    requestDisallowIntercept(false);
                }
                // onRelease reaches the header or footer only when it is displaced and the status
                // is a release state, which the wrapped callbacks check.
                if (isRefreshHeaderTrans() && mNeedContinueLoadWhileNoMoreData) {
                    mRefreshCallback.onRelease();
                }
                if (isLoadMoreFooterTrans() && mNeedContinueLoadWhileNoMoreData) {
                    mLoadMoreCallback.onRelease();
                }
                // A drag handled by this view settles through the same release logic as nested
                // scrolling.
                if (isDrag) {
                    onStopNestedScroll(mContentView);
                }
                isDrag = false;
                break;
            }
            default:
                break;
        }
        // The children still receive every event after the bookkeeping above.
        return super.dispatchTouchEvent(e);
    }

    /**
     * 手指开始移动时调用, 停止正在进行的滚动动画
     */
    public void onStartScroll() {
        abortScroller();
        mNeedStartScroll = false;
    }

    public void forceStopAnim() {
        // Stops any running animation and marks the gesture as started, leaving header, footer and
        // content where they are.
        onStartScroll();
    }

    private void onSpringScroll(float moveDistance) {
        // Codes 0 and 2 are the top and left bounces, 1 and 3 the bottom and right. With -1, as
        // after a touch down, only the content follows the spring.
        if (mOrientation == 0 || mOrientation == 2) {
            transHeaderByFling(moveDistance);
        } else if (mOrientation == 1
                || mOrientation == 3) {
            transFooterByFling(moveDistance);
        }
        transContent(moveDistance);
    }

    /**
     * 处理拖动偏移并切换状态
     */
    private void onScroll(float rawDeltaX) {
        if (rawDeltaX == 0) {
            return;
        }
        // While refreshing with additional refresh disabled, further pulling toward the header is
        // ignored.
        if (mDisableAdditionalRefresh && isRefreshEnabled() && rawDeltaX < 0 && isRefreshing()) {
            SpringKitLog.debug(TAG, "onScroll: return");
            return;
        }
        // 阻尼回弹处理
        float distance = mMoveDistance + calculateDampingDistance(rawDeltaX) * mScrollFactor;
        // From idle, the sign of the new distance picks the side: positive starts swiping toward
        // refresh, negative toward load more. onPrepare runs first because it needs the idle
        // status.
        if (Status.isIdleState(mStatus)) {
            if (isRefreshEnabled() && distance > 0) {
                SpringKitLog.debug(TAG, "distance > 0 onScroll mStatus:" + mStatus
                        + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                mRefreshCallback.onPrepare();
                setStatus(Status.STATUS_SWIPING_TO_REFRESH);
            } else if (isLoadMoreEnabled() && distance < 0) {
                SpringKitLog.debug(TAG, "distance < 0 onScroll mStatus:" + mStatus
                        + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (mNeedContinueLoadWhileNoMoreData) {
                    mLoadMoreCallback.onPrepare();
                }
                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }
        // Refresh states are negative. Once onScroll reaches the release state it keeps it, so
        // pulling back below the max offset during the same drag does not return to swiping.
        // Example: max 120 and distance 130 switch to release.
        if (isRefreshEnabled() && mStatus < Status.STATUS_DEFAULT) {
            if (mStatus != Status.STATUS_RELEASE_TO_REFRESH) {
                if (distance >= mRefreshHeaderMaxOffset) {
                    SpringKitLog.debug(TAG, "onScroll mStatus:" + mStatus
                            + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                } else {
                    SpringKitLog.debug(TAG, "onScroll mStatus:" + mStatus
                            + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                }
            }
            transHeader(distance);
        } else if (isLoadMoreEnabled() && Status.isLoadMoreState(mStatus)) {
            if (mStatus != Status.STATUS_RELEASE_TO_LOAD_MORE) {
                // With auto load more, a status already at loading more is kept while the footer
                // moves.
                if (mAutoLoadMoreEnabled && isLoadingMore()) {
                    SpringKitLog.debug(TAG, "onScroll mStatus:" + mStatus
                            + ", AutoLoadMore not change status");
                } else {
                    // Footer offsets are negative, so reaching or passing the max means distance
                    // <= max. Example: max -120 and distance -130 switch to release.
                    if (distance <= mLoadMoreFooterMaxOffset) {
                        SpringKitLog.debug(TAG, "onScroll mStatus:" + mStatus
                                + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                        setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                    } else {
                        SpringKitLog.debug(TAG, "onScroll mStatus:" + mStatus
                                + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                        setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                    }
                }
            }
            transFooter(distance);
        }
        handleDrag(distance);
        // transContent updates mMoveDistance, which the next damping step reads as the current
        // depth.
        transContent(distance);
    }

    public boolean isDefaultStatus() {
        return Status.isIdleState(mStatus);
    }

    /**
     * 联动调节Header和Footer的alpha渐变
     */
    private void startHeaderAlphaAnim(float moveDistance) {
        // At 0 the header is hidden; negative distances leave its alpha unchanged.
        if (moveDistance == 0) {
            if (mRefreshHeader.getAlpha() != 0) {
                mRefreshHeader.setAlpha(0);
            }
            SpringKitLog.debug(TAG, "header alpha: 0");
        } else if (moveDistance > 0) {
            if (moveDistance > mRefreshHeaderMaxOffset) {
                if (mRefreshHeader.getAlpha() != 1) {
                    mRefreshHeader.setAlpha(1);
                }
                return;
            }
            // Alpha is the share of the max offset reached. Example: 60 of 120 gives 0.5.
            float currentAlpha = moveDistance / mRefreshHeaderMaxOffset;
            if (currentAlpha < 0) {
                currentAlpha = 0;
            }
            if (currentAlpha > 1) {
                currentAlpha = 1;
            }
            mRefreshHeader.setAlpha(currentAlpha);
            SpringKitLog.debug(TAG, "header alpha: " + currentAlpha);
        }
    }

    private void startFooterAlphaAnim(float moveDistance) {
        if (moveDistance == 0) {
            if (mLoadMoreFooter.getAlpha() != 0) {
                mLoadMoreFooter.setAlpha(0);
            }
            SpringKitLog.debug(TAG, "footer alpha: 0");
        } else if (moveDistance < 0) {
            if (moveDistance < mLoadMoreFooterMaxOffset) {
                if (mLoadMoreFooter.getAlpha() != 1) {
                    mLoadMoreFooter.setAlpha(1);
                }
                return;
            }
            // Both values are negative on the footer side, so the ratio is positive. Example: -60
            // of -120 gives 0.5.
            float currentAlpha = moveDistance / mLoadMoreFooterMaxOffset;
            if (currentAlpha < 0) {
                currentAlpha = 0;
            }
            if (currentAlpha > 1) {
                currentAlpha = 1;
            }
            mLoadMoreFooter.setAlpha(currentAlpha);
            SpringKitLog.debug(TAG, "footer alpha: " + currentAlpha);
        }
    }

    private void transContent(float distances) {
        // A positive displacement is dropped if either the top or the left edge is off, and a
        // negative one if either the bottom or the right edge is off. When dropped, mMoveDistance
        // keeps its old value.
        if ((!mIsLeftOverScrollEnabled || !mIsTopOverScrollEnabled) && distances > 0) {
            return;
        }
        if ((!mIsRightOverScrollEnabled || !mIsBottomOverScrollEnabled) && distances < 0) {
            return;
        }
        if (isVertical()) {
            // Displacement beyond the larger pull limit on this axis is ignored; with both limits
            // at 0, any movement is blocked.
            if (Math.abs(distances) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        SpringKitLog.debug(TAG, "transContent:" + distances);
        // mLastMoveDistance keeps the previous value so computeScroll can tell which side a
        // finished rebound came from.
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = distances;
        if (null != mContentView) {
            if (isVertical()) {
                mContentView.setTranslationY(mMoveDistance);
            } else {
                mContentView.setTranslationX(mMoveDistance);
            }
        }
    }

    private void transFooter(float distances) {
        if (!isLoadMoreEnabled()) {
            return;
        }
        // The footer moves only for zero or negative distances.
        if (distances > 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distances) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedFooterAlphaAnim) {
            startFooterAlphaAnim(distances);
        }
        // Until the max offset is passed the footer moves 1:1 with the content; beyond it,
        // calculateLayoutDistance slows it.
        if (distances > mLoadMoreFooterMaxOffset) {
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(distances);
            } else {
                mLoadMoreFooter.setTranslationX(distances);
            }
            if (mNeedContinueLoadWhileNoMoreData) {
                // With auto load more, a footer move in any status other than idle or loading more
                // starts loading at once. Otherwise the footer gets onMove, with isUserScroll
                // false while a requested load is animating.
                if (mAutoLoadMoreEnabled && !isLoadingMore() && !isDefaultStatus()) {
                    SpringKitLog.debug(TAG, "transFooter onAutoLoadMore distances = " + distances);
                    setStatus(Status.STATUS_LOADING_MORE);
                    mLoadMoreCallback.onLoadMore();
                } else {
                    mLoadMoreCallback.onMove((int) distances, false, false, !mIsForceScroll);
                }
            }
        } else {
            distances = calculateLayoutDistance(distances);
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(distances);
            } else {
                mLoadMoreFooter.setTranslationX(distances);
            }
            if (mNeedContinueLoadWhileNoMoreData) {
                if (mAutoLoadMoreEnabled && !isLoadingMore() && !isDefaultStatus()) {
                    SpringKitLog.debug(TAG, "transFooter onAutoLoadMore MaxOffset");
                    setStatus(Status.STATUS_LOADING_MORE);
                    mLoadMoreCallback.onLoadMore();
                } else {
                    mLoadMoreCallback.onMove((int) distances, true, false, !mIsForceScroll);
                }
            }
        }
    }

    private void transHeader(float distances) {
        if (!isRefreshEnabled()) {
            return;
        }
        if (distances < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distances) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedHeaderAlphaAnim) {
            startHeaderAlphaAnim(distances);
        }
        // Below the max offset the header moves 1:1. Beyond it, both the header position and the
        // offset reported to onMove come from calculateLayoutDistance. Example: max 120, distance
        // 200 and factor 2 give 160.
        if (distances < mRefreshHeaderMaxOffset) {
            mRefreshCallback.onMove((int) distances, false, mIsForceScroll, !mIsForceScroll);
        } else {
            distances = calculateLayoutDistance(distances);
            mRefreshCallback.onMove((int) distances, true, mIsForceScroll, !mIsForceScroll);
        }
        if (isVertical()) {
            mRefreshHeader.setTranslationY(distances);
        } else {
            mRefreshHeader.setTranslationX(distances);
        }
    }

    private void transFooterByFling(float distances) {
        if (!isLoadMoreEnabled()) {
            return;
        }
        if (distances > 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distances) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedFooterAlphaAnim) {
            startFooterAlphaAnim(distances);
        }
        if (distances > mLoadMoreFooterMaxOffset) {
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(distances);
            } else {
                mLoadMoreFooter.setTranslationX(distances);
            }
            if (mNeedContinueLoadWhileNoMoreData) {
                SpringKitLog.debug(TAG, "transFooterByFling(): onMove distance = " + distances);
                mLoadMoreCallback.onMove((int) distances, false, true, !mIsForceScroll);
            }
        } else {
            // A bounce past the footer max offset starts loading only from idle. In any other
            // status, a frame beyond the max leaves the footer where it is.
            if (Status.isIdleState(mStatus)) {
                distances = calculateLayoutDistance(distances);
                if (isVertical()) {
                    mLoadMoreFooter.setTranslationY(distances);
                } else {
                    mLoadMoreFooter.setTranslationX(distances);
                }
                setStatus(Status.STATUS_LOADING_MORE);
                if (mNeedContinueLoadWhileNoMoreData) {
                    SpringKitLog.debug(TAG, "transFooterByFling(): onLoadMore");
                    mLoadMoreCallback.onMove((int) distances, true, true, !mIsForceScroll);
                    mLoadMoreCallback.onLoadMore();
                }
            }
        }
    }

    private void transHeaderByFling(float distances) {
        if (!isRefreshEnabled()) {
            return;
        }
        if (distances < 0) {
            return;
        }
        if (isVertical()) {
            if (Math.abs(distances) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance)) {
                return;
            }
        } else {
            if (Math.abs(distances) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance)) {
                return;
            }
        }
        if (mNeedHeaderAlphaAnim) {
            startHeaderAlphaAnim(distances);
        }
        // Same as transHeader, except every onMove is reported as automatic. No status changes
        // here.
        if (distances < mRefreshHeaderMaxOffset) {
            mRefreshCallback.onMove((int) distances, false, true, !mIsForceScroll);
        } else {
            distances = calculateLayoutDistance(distances);
            mRefreshCallback.onMove((int) distances, true, true, !mIsForceScroll);
        }
        if (isVertical()) {
            mRefreshHeader.setTranslationY(distances);
        } else {
            mRefreshHeader.setTranslationX(distances);
        }
    }

    @Override public boolean onNestedFling(View target, float velocityX, float velocityY,
            boolean consumed) {
        // Flings that follow the child's own fling are offered only to the outer parent.
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // This layout may swallow the fling first; otherwise the outer parent is asked.
        return startFlingIfNeed(velocityX, velocityY)
                || mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dxUnconsumed, int dyUnconsumed,
            int[] consumed) {
        SpringKitLog.debug(TAG, "onNestedPreScroll: " + dxUnconsumed + ", " + dyUnconsumed + ", moveDistance: "
                + mMoveDistance);
        onPreScroll(dxUnconsumed, dyUnconsumed, consumed);
    }

    private void onPreScroll(int dxUnconsumed, int dyUnconsumed, int[] consumed) {
        if (isVertical()) {
            // Scrolling toward the footer while the header is shown retracts the header 1:1,
            // without damping, before the child scrolls.
            if (dyUnconsumed > 0 && mMoveDistance > 0) {
                // 刷新头往回滑动超过0的情况
                if (dyUnconsumed > mMoveDistance) {
                    // The displacement is saved first because transContent(0) below zeroes
                    // mMoveDistance, and the remainder passed upward needs the old value. Example:
                    // displacement 30 and dy 50 consume 30, reset to 0, and offer 20 to the outer
                    // parent.
                    float moveDistance = mMoveDistance;
                    consumed[1] = (int) (consumed[1] + mMoveDistance);
                    if (isRefreshEnabled()) {
                        transHeader(0);
                        setStatus(Status.STATUS_DEFAULT);
                        mRefreshCallback.onReset();
                    }
                    transContent(0);

                    if (mChildHelper.dispatchNestedPreScroll(dxUnconsumed,
                            (int) (dyUnconsumed - moveDistance), mParentConsumed,
                            mParentOffsetInWindow)) {

                        consumed[0] += (int) mParentConsumed[0];
                        consumed[1] += (int) mParentConsumed[1];
                    }
                } else {
                    // The whole step fits within the header, so all of it is consumed, the status
                    // follows the new distance, and only the x part goes upward.
                    consumed[1] += dyUnconsumed;
                    if (isRefreshEnabled()) {
                        transHeader(mMoveDistance - dyUnconsumed);
                        float distance = mMoveDistance - dyUnconsumed;
                        // Example: max 120, displacement 150 and dy 20 give 130, still release; a
                        // dy of 160 would have taken the branch above instead.
                        if (distance > mRefreshHeaderMaxOffset) {
                            setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                        } else if (distance > 0) {
                            setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(Status.STATUS_DEFAULT);
                            mRefreshCallback.onReset();
                        }
                    }
                    transContent(mMoveDistance - dyUnconsumed);

                    if (mChildHelper.dispatchNestedPreScroll(dxUnconsumed, 0,
                            mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += (int) mParentConsumed[0];
                    }
                }
            } else if (dyUnconsumed < 0 && mMoveDistance < 0) {
                // 底部加载更多往回滑动超过0的情况
                if (dyUnconsumed < mMoveDistance) {
                    // Mirror of the header case with negative values. Example: displacement -30
                    // and dy -50 consume -30 and offer -20 upward.
                    float moveDistance = mMoveDistance;
                    consumed[1] = (int) (consumed[1] + mMoveDistance);
                    if (isLoadMoreEnabled()) {
                        transFooter(0);
                        setStatus(Status.STATUS_DEFAULT);
                        if (mNeedContinueLoadWhileNoMoreData) {
                            mLoadMoreCallback.onReset();
                        }
                    }
                    transContent(0);

                    if (mChildHelper.dispatchNestedPreScroll(dxUnconsumed,
                            (int) (dyUnconsumed - moveDistance), mParentConsumed,
                            mParentOffsetInWindow)) {
                        consumed[0] += (int) mParentConsumed[0];
                        consumed[1] += (int) mParentConsumed[1];
                    }
                } else {
                    consumed[1] += dyUnconsumed;
                    if (isLoadMoreEnabled()) {
                        transFooter(mMoveDistance - dyUnconsumed);
                        // With auto load more, an ongoing load keeps its status while the footer
                        // retracts.
                        if (mAutoLoadMoreEnabled && isLoadingMore()) {
                            SpringKitLog.debug(TAG, "onPreScroll mStatus:" + mStatus
                                    + ", AutoLoadMore not change status");
                        } else {
                            if (mMoveDistance - dyUnconsumed < mLoadMoreFooterMaxOffset) {
                                setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                            } else if (mMoveDistance - dyUnconsumed < 0) {
                                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                            } else {
                                setStatus(Status.STATUS_DEFAULT);
                                if (mNeedContinueLoadWhileNoMoreData) {
                                    mLoadMoreCallback.onReset();
                                }
                            }
                        }
                    }
                    transContent(mMoveDistance - dyUnconsumed);
                    if (mChildHelper.dispatchNestedPreScroll(dxUnconsumed, 0,
                            mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += (int) mParentConsumed[0];
                    }
                }
            } else if (mChildHelperNestedScrollingEnabled && mIsTouchMove && dyUnconsumed > 0) {
                // 将滑动分发给外层嵌套滑动父布局
                if (mChildHelper.dispatchNestedPreScroll(dxUnconsumed, dyUnconsumed,
                        mParentConsumed, mParentOffsetInWindow)) {
                    // When nothing is displaced, only positive leftover steps during a touch move
                    // are forwarded upward.
                    consumed[0] += (int) mParentConsumed[0];
                    consumed[1] += (int) mParentConsumed[1];
                }
            }
        } else {
            // Horizontal mirror of the vertical branch, with the roles of x and y swapped.
            if (dxUnconsumed > 0 && mMoveDistance > 0) {
                // 刷新头往回滑动超过0的情况
                if (dxUnconsumed > mMoveDistance) {
                    float moveDistance = mMoveDistance;
                    consumed[0] = (int) (consumed[0] + mMoveDistance);
                    if (isRefreshEnabled()) {
                        transHeader(0);
                        setStatus(Status.STATUS_DEFAULT);
                        mRefreshCallback.onReset();
                    }
                    transContent(0);

                    if (mChildHelper.dispatchNestedPreScroll((int) (dxUnconsumed - moveDistance),
                            dyUnconsumed, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += (int) mParentConsumed[0];
                        consumed[1] += (int) mParentConsumed[1];
                    }
                } else {
                    consumed[0] += dxUnconsumed;
                    if (isRefreshEnabled()) {
                        transHeader(mMoveDistance - dxUnconsumed);
                        float distance = mMoveDistance - dxUnconsumed;
                        if (distance > mRefreshHeaderMaxOffset) {
                            setStatus(Status.STATUS_RELEASE_TO_REFRESH);
                        } else if (distance > 0) {
                            setStatus(Status.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(Status.STATUS_DEFAULT);
                            mRefreshCallback.onReset();
                        }
                    }
                    transContent(mMoveDistance - dxUnconsumed);

                    if (mChildHelper.dispatchNestedPreScroll(0, dyUnconsumed, mParentConsumed,
                            mParentOffsetInWindow)) {
                        consumed[1] += (int) mParentConsumed[1];
                    }
                }
            } else if (dxUnconsumed < 0 && mMoveDistance < 0) {
                // 加载更多往回滑动超过0的情况
                if (dxUnconsumed < mMoveDistance) {
                    float moveDistance = mMoveDistance;
                    consumed[0] = (int) (consumed[0] + mMoveDistance);
                    if (isLoadMoreEnabled()) {
                        transFooter(0);
                        setStatus(Status.STATUS_DEFAULT);
                        if (mNeedContinueLoadWhileNoMoreData) {
                            mLoadMoreCallback.onReset();
                        }
                    }
                    transContent(0);

                    if (mChildHelper.dispatchNestedPreScroll((int) (dxUnconsumed - moveDistance),
                            dyUnconsumed, mParentConsumed, mParentOffsetInWindow)) {
                        consumed[0] += (int) mParentConsumed[0];
                        consumed[1] += (int) mParentConsumed[1];
                    }
                } else {
                    consumed[0] += dxUnconsumed;
                    if (isLoadMoreEnabled()) {
                        transFooter(mMoveDistance - dxUnconsumed);
                        if (mAutoLoadMoreEnabled && isLoadingMore()) {
                            SpringKitLog.debug(TAG, "onPreScroll mStatus:" + mStatus
                                    + ", AutoLoadMore not change status");
                        } else {
                            if (mMoveDistance - dxUnconsumed < mLoadMoreFooterMaxOffset) {
                                setStatus(Status.STATUS_RELEASE_TO_LOAD_MORE);
                            } else if (mMoveDistance - dxUnconsumed < 0) {
                                setStatus(Status.STATUS_SWIPING_TO_LOAD_MORE);
                            } else {
                                setStatus(Status.STATUS_DEFAULT);
                                if (mNeedContinueLoadWhileNoMoreData) {
                                    mLoadMoreCallback.onReset();
                                }
                            }
                        }
                    }
                    transContent(mMoveDistance - dxUnconsumed);
                    if (mChildHelper.dispatchNestedPreScroll(0, dyUnconsumed, mParentConsumed,
                            mParentOffsetInWindow)) {
                        consumed[1] += (int) mParentConsumed[1];
                    }
                }
            } else if (mChildHelperNestedScrollingEnabled && mIsTouchMove && dxUnconsumed > 0) {
                // 将滑动分发给外层嵌套滑动父布局
                if (mChildHelper.dispatchNestedPreScroll(dxUnconsumed, dyUnconsumed,
                        mParentConsumed, mParentOffsetInWindow)) {
                    consumed[0] += (int) mParentConsumed[0];
                    consumed[1] += (int) mParentConsumed[1];
                }
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed) {
        SpringKitLog.debug(TAG, "onNestedScroll, Consumed = " + dxConsumed + ", "
                + dyConsumed + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed
                + ", moveDistance: " + mMoveDistance);
        // The outer parent scrolls first with the leftovers. If it took nothing, the direct parent
        // is asked not to intercept, so this view keeps the gesture.
        boolean scrolled = mChildHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        mParentOffsetInWindow);
        SpringKitLog.debug(TAG, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + mParentOffsetInWindow[0] + ", "
                + mParentOffsetInWindow[1]);
        if (!scrolled) {
            ViewParent viewParent = getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (isVertical()) {
            // The outer parent's shift in the window is added to the leftover before it becomes
            // displacement.
            onScroll(dyUnconsumed + mParentOffsetInWindow[1]);
        } else {
            onScroll(dxUnconsumed + mParentOffsetInWindow[0]);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mParentHelper.onNestedScrollAccepted(child, target, axes);
        // Only the vertical bit of the axes is passed upward, whichever orientation this layout
        // has.
        mChildHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only scrolls along this layout's orientation, so the content's cross-axis
        // scrolls never reach onPreScroll or onNestedScroll.
        return isVertical()
                ? (0 != (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL))
                : (0 != (nestedScrollAxes & ViewCompat.SCROLL_AXIS_HORIZONTAL));
    }

    @Override public void onStopNestedScroll(View child) {
        SpringKitLog.debug(TAG, "onStopNestedScroll mMoveDistance: " + mMoveDistance + ", Status: " + Status.describe(mStatus));
        mParentHelper.onStopNestedScroll(child);
        // There is nothing to settle at rest. Otherwise the state picks the target: release states
        // spring to the max offset and start refreshing or loading, and other idle-side states
        // spring to 0.
        if (mMoveDistance != 0) {
            mIsOverScrollTriggered = true;
            if (isVertical()) {
                if (isRefreshEnabled() && mStatus == Status.STATUS_RELEASE_TO_REFRESH) {
                    mScroller.springVertical((int) mMoveDistance, (int) getRefreshHeaderMaxOffset());
                    // The status must be refreshing before onRefresh, which the wrapped callback
                    // checks.
                    setStatus(Status.STATUS_REFRESHING);
                    mRefreshCallback.onRefresh();
                } else if (isLoadMoreEnabled() && mStatus == Status.STATUS_RELEASE_TO_LOAD_MORE) {
                    mScroller.springVertical((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (mNeedContinueLoadWhileNoMoreData) {
                        mLoadMoreCallback.onLoadMore();
                    }
                } else if (isLoadMoreEnabled() && mAutoLoadMoreEnabled && isLoadingMore()) {
                    // With auto load more, a footer pulled past its max springs back to the max.
                    // Within the max, both axis scrollers are marked finished, so the footer stays
                    // where the finger left it.
                    if (mMoveDistance < mLoadMoreFooterMaxOffset) {
                        SpringKitLog.debug(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        mScroller.springVertical((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset);
                    } else {
                        SpringKitLog.debug(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        SpringScroller scroller = mScroller;
                        scroller.mScrollerY.mFinished = true;
                        scroller.mScrollerX.mFinished = true;
                        synchronized (scroller.mLock) {
                        }
                    }
                } else if (Status.isRefreshingState(mStatus) || Status.isLoadingMoreState(mStatus)) {
                    // During an active refresh or load, a release leaves header or footer in place
                    // unless touch-cancel is enabled.
                    if (mTouchCancelRefreshingOrLoading) {
                        mScroller.springVertical((int) mMoveDistance, 0);
                    }
                } else {
                    mScroller.springVertical((int) mMoveDistance, 0);
                }
            } else {
                if (isRefreshEnabled() && mStatus == Status.STATUS_RELEASE_TO_REFRESH) {
                    mScroller.springHorizontal((int) mMoveDistance, (int) getRefreshHeaderMaxOffset());
                    setStatus(Status.STATUS_REFRESHING);
                    mRefreshCallback.onRefresh();
                } else if (isLoadMoreEnabled() && mStatus == Status.STATUS_RELEASE_TO_LOAD_MORE) {
                    mScroller.springHorizontal((int) mMoveDistance,
                            (int) mLoadMoreFooterMaxOffset);
                    setStatus(Status.STATUS_LOADING_MORE);
                    if (mNeedContinueLoadWhileNoMoreData) {
                        mLoadMoreCallback.onLoadMore();
                    }
                } else if (isLoadMoreEnabled() && mAutoLoadMoreEnabled && isLoadingMore()) {
                    if (mMoveDistance < mLoadMoreFooterMaxOffset) {
                        SpringKitLog.debug(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        mScroller
                                .springHorizontal((int) mMoveDistance, (int) mLoadMoreFooterMaxOffset);
                    } else {
                        SpringKitLog.debug(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        SpringScroller scroller = mScroller;
                        scroller.mScrollerY.mFinished = true;
                        scroller.mScrollerX.mFinished = true;
                        synchronized (scroller.mLock) {
                        }
                    }
                } else if (Status.isRefreshingState(mStatus) || Status.isLoadingMoreState(mStatus)) {
                    if (mTouchCancelRefreshingOrLoading) {
                        mScroller.springHorizontal((int) mMoveDistance, 0);
                    }
                } else {
                    mScroller.springHorizontal((int) mMoveDistance, 0);
                }
            }
            // Drives computeScroll for the spring started above.
            postInvalidateOnAnimation();
        }
        // Ends the nested scroll this view started toward its own parent in
        // onNestedScrollAccepted.
        this.mChildHelper.stopNestedScroll();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Reached only when no child handled the down. A touch outside the first child
                // starts a self-handled drag, and returning true keeps the rest of that gesture
                // here.
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (!inChild(x, y)) {
                    SpringKitLog.debug(TAG, "touch in parent");
                    isDrag = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return isDrag;
    }

    @Override @SuppressWarnings("all")
    public void onFinishInflate() {
        super.onFinishInflate();
        // initView binds the children and throws on a bad child count, so it needs the children to
        // be inflated already.
        initView();
        initScroller();
        int screenH = ScrollEdgeUtil.getScreenHeight(getContext());
        int screenW = ScrollEdgeUtil.getScreenWidth(getContext());
        // Limits are derived from the edge flags as the full screen size. The left flag sets
        // mMaxPullRightDistance and the right flag sets mMaxPullLeftDistance, as in their setters.
        mMaxPullDownDistance = mIsTopOverScrollEnabled ? screenH : 0;
        mMaxPullUpDistance = mIsBottomOverScrollEnabled ? screenH : 0;
        mMaxPullLeftDistance = mIsRightOverScrollEnabled ? screenW : 0;
        mMaxPullRightDistance = mIsLeftOverScrollEnabled ? screenW : 0;
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running spring so no further frames are requested after detach.
        abortScroller();
    }

    private void initScroller() {
        // Created once; later calls keep the existing scroller.
        if (mScroller != null) {
            return;
        }
        SpringScroller scroller = new SpringScroller(getContext());
        mScroller = scroller;
        scroller.mScrollerX.mEnabled = false;
        scroller.mScrollerY.mEnabled = false;
    }

    public void abortScroller() {
        // Does nothing when the scroller is absent or already idle.
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public NestedScrollRefreshLoadMoreLayout clearDisallowInterceptViews() {
        mDisallowInterceptViews.clear();
        return this;
    }

    /**
     * 删除需要同步禁止拦截touch事件的ViewParent
     */
    public NestedScrollRefreshLoadMoreLayout removeDisallowInterceptView(ViewParent disallowInterceptView) {
        // Removes one occurrence only.
        mDisallowInterceptViews.remove(disallowInterceptView);
        return this;
    }

    /**
     * 移除拖拽回调{@link DragCallback}
     *
     * @return 当前View
     */
    public NestedScrollRefreshLoadMoreLayout removeDragCallback() {
        return this;
    }

    /**
     * Refresh states are negative and load-more states are positive around STATUS_DEFAULT, so sign
     * tests such as isLoadMoreState and mStatus < STATUS_DEFAULT identify the side.
     */
    public static final class Status {
        public static final int STATUS_REFRESHING = -3;
        public static final int STATUS_REFRESH_RETURNING = -4;
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        public static final int STATUS_LOADING_MORE = 3;
        public static final int STATUS_LOAD_MORE_RETURNING = 4;

        public static String describe(int status) {
            switch (status) {
            case STATUS_DEFAULT:
                return "status_default";

            case STATUS_SWIPING_TO_REFRESH:
                return "status_swiping_to_refresh";

            case STATUS_RELEASE_TO_REFRESH:
                return "status_release_to_refresh";

            case STATUS_REFRESHING:
                return "status_refreshing";

            case STATUS_REFRESH_RETURNING:
                return "status_refresh_returning";

            case STATUS_SWIPING_TO_LOAD_MORE:
                return "status_swiping_to_load_more";

            case STATUS_RELEASE_TO_LOAD_MORE:
                return "status_release_to_load_more";

            case STATUS_LOADING_MORE:
                return "status_loading_more";

            case STATUS_LOAD_MORE_RETURNING:
                return "status_load_more_returning";

            default:
                return "status_illegal!";
            }
        }

        public static boolean isRefreshingState(int status) {
            return status == STATUS_REFRESHING;
        }

        public static boolean isLoadMoreState(int status) {
            // True for every positive value, including swiping, release and returning, not only
            // loading.
            return status > STATUS_DEFAULT;
        }

        public static boolean isLoadingMoreState(int status) {
            return status == STATUS_LOADING_MORE;
        }

        public static boolean isIdleState(int status) {
            return status == STATUS_DEFAULT;
        }
    }

    public interface DragCallback {
    }

    /**
     * Abstract holders for both trigger interfaces; the constructor supplies the anonymous
     * implementations.
     */
    public abstract static class LoadMoreCallback implements NestedScrollTrigger, NestedScrollLoadMoreTrigger {
    }

    public abstract static class RefreshCallback implements NestedScrollTrigger, NestedScrollRefreshTrigger {
    }

    public NestedScrollRefreshLoadMoreLayout setTouchEnable(boolean enable) {
        mIsTouchEnable = enable;
        return this;
    }

    public boolean isTouchEnable() {
        return mIsTouchEnable;
    }

    public boolean isDisallowIntercept() {
        return mIsDisallowIntercept;
    }

    public boolean isTopOverScrollEnabled() {
        return mIsTopOverScrollEnabled;
    }

    public boolean isBottomOverScrollEnabled() {
        return mIsBottomOverScrollEnabled;
    }

    public boolean isLeftOverScrollEnabled() {
        return mIsLeftOverScrollEnabled;
    }

    public boolean isRightOverScrollEnabled() {
        return mIsRightOverScrollEnabled;
    }

    public boolean isVertical() {
        // The layout's own LinearLayout orientation decides which axis is used throughout.
        return getOrientation() == LinearLayout.VERTICAL;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-measures every child after LinearLayout's pass with no space marked as used. Each
        // child may then take the full size minus padding and its margins, instead of a share of
        // the stacked total.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        SpringKitLog.debug(TAG, "onMeasure child count: " + childCount);
        for (int i = 0; i < childCount; ++i) {
            View childView = this.getChildAt(i);
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are placed again after LinearLayout's own pass, replacing its stacked
        // positions.
        layoutChildren();
        SpringKitLog.debug(TAG, "header length: " + mRefreshHeaderLength + ", header max offset: "
                + mRefreshHeaderMaxOffset + " --- footer length: " + mLoadMoreFooterLength
                + ", footer max offset: " + mLoadMoreFooterMaxOffset);
    }

    private void layoutChildren() {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();
        if (this.mRefreshHeader != null) {
            // The header length is its size along the axis. The max offset is raised to at least
            // that length, so a full reveal is always reachable.
            if (isVertical()) {
                mRefreshHeaderLength = mRefreshHeader.getMeasuredHeight();
            } else {
                mRefreshHeaderLength = mRefreshHeader.getMeasuredWidth();
            }

            SpringKitLog.debug(TAG, "mRefreshHeaderLength: " + mRefreshHeaderLength);
            if (mRefreshHeaderMaxOffset < mRefreshHeaderLength) {
                mRefreshHeaderMaxOffset = mRefreshHeaderLength;
            }

            MarginLayoutParams lp = (MarginLayoutParams) mRefreshHeader.getLayoutParams();
            int childLeft = paddingLeft + lp.leftMargin;
            int childTop = paddingTop + lp.topMargin;
            if (isVertical()) {
                // The header is placed one header length before the start, hidden until
                // translated. Example: with no padding or margin, a 120 px header gets top -120,
                // which becomes mHeaderInitPosition.
                childTop -= mRefreshHeaderLength;
            } else {
                childLeft -= mRefreshHeaderLength;
            }
            int childRight = childLeft + mRefreshHeader.getMeasuredWidth();
            int childBottom = childTop + mRefreshHeader.getMeasuredHeight();
            mHeaderInitPosition = isVertical() ? childTop : childLeft;
            mRefreshHeader.layout(childLeft, childTop, childRight, childBottom);
        }

        if (this.mContentView != null) {
            if (isVertical()) {
                mContentViewLength = mContentView.getMeasuredHeight();
            } else {
                mContentViewLength = mContentView.getMeasuredWidth();
            }

            SpringKitLog.debug(TAG, "mContentViewLength: " + mContentViewLength);

            MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
            int childLeft = paddingLeft + lp.leftMargin;
            int childTop = paddingTop + lp.topMargin;
            int childRight = childLeft + mContentView.getMeasuredWidth();
            int childBottom = childTop + mContentView.getMeasuredHeight();
            mContentView.layout(childLeft, childTop, childRight, childBottom);
            // Draws the content above header and footer where they overlap.
            mContentView.bringToFront();
        }

        if (this.mLoadMoreFooter != null) {
            if (isVertical()) {
                mLoadMoreFooterLength = mLoadMoreFooter.getMeasuredHeight();
            } else {
                mLoadMoreFooterLength = mLoadMoreFooter.getMeasuredWidth();
            }

            SpringKitLog.debug(TAG, "mLoadMoreFooterLength: " + mLoadMoreFooterLength);
            // The footer max offset is capped at minus the footer length. Example: -80 with a 120
            // px footer becomes -120.
            if (mLoadMoreFooterMaxOffset > -mLoadMoreFooterLength) {
                mLoadMoreFooterMaxOffset = -mLoadMoreFooterLength;
            }

            MarginLayoutParams lp = (MarginLayoutParams) mLoadMoreFooter.getLayoutParams();
            int childLeft;
            int childRight;
            int childBottom;

            int childTop;
            if (isVertical()) {
                childRight = width - paddingRight - lp.rightMargin;
                childLeft = childRight - this.mLoadMoreFooter.getMeasuredWidth();
                // The footer's far edge is placed one footer length past the inner bottom, so the
                // footer starts just outside the visible area. Example: height 1000, no padding or
                // margin and a 120 px footer give top 1000 and bottom 1120.
                childBottom = (int) (height - paddingBottom - lp.bottomMargin + mLoadMoreFooterLength);
                childTop = childBottom - this.mLoadMoreFooter.getMeasuredHeight();
            } else {
                childRight = (int) (width - paddingRight - lp.rightMargin + mLoadMoreFooterLength);
                childLeft = childRight - this.mLoadMoreFooter.getMeasuredWidth();
                childBottom = height - paddingBottom - lp.bottomMargin;
                childTop = childBottom - this.mLoadMoreFooter.getMeasuredHeight();
            }

            // Saved so the homing and displaced checks can compare the footer's current position
            // against it.
            mFooterInitPosition = isVertical() ? childTop : childLeft;
            this.mLoadMoreFooter.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    private void initView() {
        int childCount = getChildCount();
        // One to three children are accepted; any other count throws.
        if (childCount <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        }
        if (childCount > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        }
        // With one child, it is the content. With two, the first is taken as header if it is a
        // refresh trigger; otherwise the second is taken as footer only if it is a load-more
        // trigger. With three, a header or footer slot is cleared when its child lacks the trigger
        // type.
        if (childCount == 1) {
            mContentView = getChildAt(0);
        } else if (childCount == 2) {
            View childOne = getChildAt(0);
            if (childOne instanceof NestedScrollRefreshTrigger) {
                mRefreshHeader = childOne;
                mContentView = getChildAt(1);
            } else {
                mContentView = childOne;
                mLoadMoreFooter = getChildAt(1);
                if (!(mLoadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
                    mLoadMoreFooter = null;
                }
            }
        } else {
            mRefreshHeader = getChildAt(0);
            mContentView = getChildAt(1);
            mLoadMoreFooter = getChildAt(2);
            if (!(mRefreshHeader instanceof NestedScrollRefreshTrigger)) {
                mRefreshHeader = null;
            }
            if (!(mLoadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
                mLoadMoreFooter = null;
            }
        }

        // The content must not implement any trigger interface, otherwise inflation fails.
        if (mContentView == null
                || (mContentView instanceof NestedScrollTrigger)
                || (mContentView instanceof NestedScrollRefreshTrigger)
                || (mContentView instanceof NestedScrollLoadMoreTrigger)) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        }
        if (mRefreshHeader == null
                || !(mRefreshHeader instanceof NestedScrollRefreshTrigger)) {
            SpringKitLog.debug(TAG, "refresh header is null, refresh disabled!");
        }

        if (mLoadMoreFooter == null
                || !(mLoadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
            SpringKitLog.debug(TAG, "load more header is null, load more disabled!");
        }
        if (null != mContentView) {
            mContentView.setOnScrollChangeListener(
                    new OnScrollChangeListener() {
                        @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                                             int oldScrollY) {

                        }
                    });
        }
    }

    public boolean isNeedFooterAlphaAnim() {
        return mNeedFooterAlphaAnim;
    }

    public void setNeedFooterAlphaAnim(boolean needFooterAlphaAnim) {
        mNeedFooterAlphaAnim = needFooterAlphaAnim;
    }

    public boolean isNeedHeaderAlphaAnim() {
        return mNeedHeaderAlphaAnim;
    }

    public void setNeedHeaderAlphaAnim(boolean needHeaderAlphaAnim) {
        mNeedHeaderAlphaAnim = needHeaderAlphaAnim;
    }

    public boolean isTouchCancelRefreshingOrLoading() {
        return mTouchCancelRefreshingOrLoading;
    }

    public NestedScrollRefreshLoadMoreLayout setTouchCancelRefreshingOrLoading(
            boolean touchCancelRefreshingOrLoading) {
        // Read in onStopNestedScroll: when true, a release during an active refresh or load
        // springs back to 0.
        mTouchCancelRefreshingOrLoading = touchCancelRefreshingOrLoading;
        return this;
    }

    private ValueAnimator mFooterAlphaAnim;

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each forwarding method checks isRefreshEnabled at call time, so the header hears nothing
        // while refresh is switched off.
        mRefreshCallback = new RefreshCallback() {
            @Override
            public void onComplete() {
                if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger) {
                    ((NestedScrollTrigger) mRefreshHeader).onComplete();
                }
            }

            @Override
            public void onMove(int offset, boolean isBeyondMaxOffset, boolean isAutoScroll, boolean isUserScroll) {
                if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger) {
                    ((NestedScrollTrigger) mRefreshHeader).onMove(offset, isBeyondMaxOffset, isAutoScroll,
                            isUserScroll);
                }
            }

            @Override
            public void onPrepare() {
                // Prepare and reset reach the header only while idle, which is why callers invoke
                // onPrepare before changing the status.
                if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger
                        && Status.isIdleState(mStatus)) {
                    ((NestedScrollTrigger) mRefreshHeader).onPrepare();
                }
            }

            @Override
            public void onReboundAnimationEnd() {
                if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger) {
                    ((NestedScrollTrigger) mRefreshHeader).onReboundAnimationEnd();
                }
            }

            @Override
            public void onRefresh() {
                // Only in the refreshing status: the header is told first, then the listener.
                if (isRefreshEnabled() && Status.isRefreshingState(mStatus)) {
                    if (mRefreshHeader instanceof NestedScrollRefreshTrigger) {
                        ((NestedScrollRefreshTrigger) mRefreshHeader).onRefresh();
                    }
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                }
            }

            @Override
            public void onRelease() {
                // Release reaches the header only while the status is release-to-refresh.
                if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger
                        && mStatus == Status.STATUS_RELEASE_TO_REFRESH) {
                    ((NestedScrollTrigger) mRefreshHeader).onRelease();
                }
            }

            @Override
            public void onReset() {
                if (isRefreshEnabled() && mRefreshHeader instanceof NestedScrollTrigger
                        && Status.isIdleState(mStatus)) {
                    ((NestedScrollTrigger) mRefreshHeader).onReset();
                }
            }
        };
        mLoadMoreCallback = new LoadMoreCallback() {
            @Override
            public void onComplete() {
                if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger) {
                    ((NestedScrollTrigger) mLoadMoreFooter).onComplete();
                }
            }

            @Override
            public void onLoadMore() {
                // Only while loading more: the footer is told first, then the listener.
                if (isLoadMoreEnabled() && Status.isLoadingMoreState(mStatus)) {
                    if (mLoadMoreFooter instanceof NestedScrollLoadMoreTrigger) {
                        ((NestedScrollLoadMoreTrigger) mLoadMoreFooter).onLoadMore();
                    }
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onLoadMoreComplete() {
                if (isLoadMoreEnabled() && Status.isLoadingMoreState(mStatus)) {
                    if (mLoadMoreFooter instanceof NestedScrollLoadMoreTrigger) {
                        ((NestedScrollLoadMoreTrigger) mLoadMoreFooter).onLoadMoreComplete();
                    }
                }
            }

            @Override
            public void onMove(int offset, boolean isBeyondMaxOffset, boolean isAutoScroll, boolean isUserScroll) {
                if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger) {
                    ((NestedScrollTrigger) mLoadMoreFooter).onMove(offset, isBeyondMaxOffset, isAutoScroll,
                            isUserScroll);
                }
            }

            @Override
            public void onPrepare() {
                if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger
                        && Status.isIdleState(mStatus)) {
                    ((NestedScrollTrigger) mLoadMoreFooter).onPrepare();
                }
            }

            @Override
            public void onReboundAnimationEnd() {
                if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger) {
                    // Completes the BACK completion style by returning to the default status once
                    // the footer is home.
                    if (mIsResetSpring) {
                        setStatus(Status.STATUS_DEFAULT);
                        mIsResetSpring = false;
                    }
                    ((NestedScrollTrigger) mLoadMoreFooter).onReboundAnimationEnd();
                }
            }

            @Override
            public void onRelease() {
                if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger
                        && mStatus == Status.STATUS_RELEASE_TO_LOAD_MORE) {
                    ((NestedScrollTrigger) mLoadMoreFooter).onRelease();
                }
            }

            @Override
            public void onReset() {
                if (isLoadMoreEnabled() && mLoadMoreFooter instanceof NestedScrollTrigger
                        && Status.isIdleState(mStatus)) {
                    ((NestedScrollTrigger) mLoadMoreFooter).onReset();
                }
            }
        };
        // Attributes are read before the helpers exist, so only fields and setters that do not
        // touch the helpers are used here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollRefreshLoadMoreLayout,
                defStyleAttr, 0);

        try {
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    mChildHelperNestedScrollingEnabled = a.getBoolean(attr, false);
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowIntercept(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnable(a.getBoolean(attr, true));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    float refreshHeaderMaxOffset = a.getDimension(
                            attr, 0);
                    // The header offset is stored positive and the footer offset negative,
                    // whatever sign the attribute has. Unlike the public setters, no length floor
                    // applies here until layout.
                    if (refreshHeaderMaxOffset < 0) {
                        mRefreshHeaderMaxOffset = -refreshHeaderMaxOffset;
                    } else {
                        mRefreshHeaderMaxOffset = refreshHeaderMaxOffset;
                    }
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(a.getBoolean(attr, false));
                } else if (attr
                        == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    float loadMoreFooterMaxOffset = a.getDimension(
                            attr, 0);
                    if (loadMoreFooterMaxOffset > 0) {
                        mLoadMoreFooterMaxOffset = -loadMoreFooterMaxOffset;
                    } else {
                        mLoadMoreFooterMaxOffset = loadMoreFooterMaxOffset;
                    }
                }
            }
        } finally {
            a.recycle();
        }
        mParentHelper = new NestedScrollingParentHelper(this);
        mChildHelper = new NestedScrollingChildHelper(this);
        // Enables this view's own nested-scrolling flag, while the helper's state follows the
        // attribute value.
        setNestedScrollingEnabled(true);
        mChildHelper.setNestedScrollingEnabled(mChildHelperNestedScrollingEnabled);
        // Fade used by the ADD completion style: the ratio runs from 0 to 1 over 100 ms, giving
        // alpha from 1 to 0.
        mFooterAlphaAnim = ValueAnimator.ofFloat(0f, 1f);
        mFooterAlphaAnim.setInterpolator(new LinearInterpolator());
        mFooterAlphaAnim.setDuration(100L);
        mFooterAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(final ValueAnimator animation) {
                if (isLoadMoreEnabled()) {
                    float ratio = (Float) animation.getAnimatedValue();
                    float alpha = 1 - ratio;
                    if (alpha < 0) {
                        alpha = 0f;
                    }
                    if (alpha > 1) {
                        alpha = 1f;
                    }
                    if (mNeedFooterAlphaAnim) {
                        mLoadMoreFooter.setAlpha(alpha);
                    }
                    // The content is reset once the ratio passes 0.8. Later frames call
                    // resetContent again, but mMoveDistance is already 0, so they scroll by 0.
                    if (alpha < 0.2f) {
                        resetContent();
                    }
                }

            }
        });
        mFooterAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                if (isLoadMoreEnabled()) {
                    if (isVertical()) {
                        // Moves the faded footer back to its start position.
                        mLoadMoreFooter.setTranslationY(0);
                    } else {
                        mLoadMoreFooter.setTranslationX(0);
                    }
                }
            }
        });
    }

    public boolean isNeedForbiddenPreFling() {
        return mNeedForbiddenPreFling;
    }

    public void setNeedForbiddenPreFling(boolean needForbiddenPreFling) {
        // When false, a fling matching the displacement's sign stops the running spring and starts
        // a tracking fling instead of being swallowed.
        mNeedForbiddenPreFling = needForbiddenPreFling;
    }

    public void resetContent() {
        // Turns the translation into the content's own scroll. Scrolling by minus the displacement
        // while clearing the translation leaves what is on screen in place. Example: displacement
        // -120 scrolls the content 120 further while the view moves back down by 120.
        if (isVertical()) {
            //偏移当前视图区域
            mContentView.scrollBy(0, (int) -mMoveDistance);
            mContentView.setTranslationY(0);
        } else {
            mContentView.scrollBy((int) -mMoveDistance, 0);
            mContentView.setTranslationX(0);
        }
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
    }

    final void resetFooter() {
        // Only the footer follows this spring in computeScroll.
        mIsResetFooterAnim = true;
        if (isVertical()) {
            this.mScroller.springVertical((int) mMoveDistance, 0);
        } else {
            this.mScroller.springHorizontal((int) mMoveDistance, 0);
        }
        postInvalidateOnAnimation();
    }

    public NestedScrollRefreshLoadMoreLayout resetLayoutNoAnim() {
        // Clears translations and the displacement at once, without callbacks. mLastMoveDistance
        // keeps the old value for the rebound checks.
        abortScroller();
        setStatus(Status.STATUS_DEFAULT);
        if (isVertical()) {
            if (null != mRefreshHeader) {
                mRefreshHeader.setTranslationY(0);
            }
            if (null != mContentView) {
                mContentView.setTranslationY(0);
            }
            if (null != mLoadMoreFooter) {
                mLoadMoreFooter.setTranslationY(0);
            }
        } else {
            if (null != mRefreshHeader) {
                mRefreshHeader.setTranslationX(0);
            }
            if (null != mContentView) {
                mContentView.setTranslationX(0);
            }
            if (null != mLoadMoreFooter) {
                mLoadMoreFooter.setTranslationX(0);
            }
        }
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout resetFooterNoAnim() {
        // Footer only: the content translation and mMoveDistance keep their values.
        if (mLoadMoreFooter != null) {
            abortScroller();
            setStatus(Status.STATUS_DEFAULT);
            if (isVertical()) {
                mLoadMoreFooter.setTranslationY(0);
            } else {
                mLoadMoreFooter.setTranslationX(0);
            }
        }
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout resetHeaderNoAnim() {
        if (mRefreshHeader != null) {
            abortScroller();
            setStatus(Status.STATUS_DEFAULT);
            if (isVertical()) {
                mRefreshHeader.setTranslationY(0);
            } else {
                mRefreshHeader.setTranslationX(0);
            }
        }
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout resetContentNoAnim() {
        // Resets the content only; header and footer keep their translations.
        abortScroller();
        if (mContentView != null) {
            setStatus(Status.STATUS_DEFAULT);
            if (isVertical()) {
                mContentView.setTranslationY(0);
            } else {
                mContentView.setTranslationX(0);
            }
        }
        mLastMoveDistance = mMoveDistance;
        mMoveDistance = 0;
        return this;
    }

    public void resetSpring() {
        // Marks the spring so computeScroll moves header, footer and content back to 0 with it.
        mIsOverScrollTriggered = true;

        if (isVertical()) {
            this.mScroller.springVertical((int) mMoveDistance, 0);
        } else {
            this.mScroller.springHorizontal((int) mMoveDistance, 0);
        }
        postInvalidateOnAnimation();
    }

    public void setStatus(int status) {
        // The new status is not validated; any int is stored.
        SpringKitLog.debug(TAG, "setStatus from:" + Status.describe(mStatus) + " to:" + Status.describe(status));
        mStatus = status;
    }

    public boolean isAutoLoadMoreEnabled() {
        return mAutoLoadMoreEnabled;
    }

    public NestedScrollRefreshLoadMoreLayout setAutoLoadMoreEnabled(boolean autoLoadMoreEnabled) {
        mAutoLoadMoreEnabled = autoLoadMoreEnabled;
        return this;
    }

    /**
     * 设置弹簧参数<p/>
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setSpringConfig(double tension, double friction) {
        // Like setBounceConfig, this replaces a static config shared by every axis scroller.
        SpringScroller.AxisScroller.sSpringConfig = new PhysicsSpringConfig(tension, friction);
        return this;
    }

    public boolean isNeedContinueLoadWhileNoMoreData() {
        return mNeedContinueLoadWhileNoMoreData;
    }

    public NestedScrollRefreshLoadMoreLayout setNeedContinueLoadWhileNoMoreData(
            boolean needContinueLoadWhileNoMoreData) {
        // When false, requestLoadingMore(true) is refused and most footer callbacks from dragging
        // are skipped, while the footer can still be dragged into view.
        mNeedContinueLoadWhileNoMoreData = needContinueLoadWhileNoMoreData;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setDampCoeffFactorPow(float factor) {
        // Exponent on the (1 + x/M) term of the damping denominator; larger values stiffen deep
        // pulls.
        mCoeffFixFactorPow = factor;
        return this;
    }

    /**
     * 设置回弹时的速度系数<p/>
     * 1.0f为原始速度，小于1.0f为速度变慢，大于1.0f为更快的速度
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setVelocityMultiplier(float mul) {
        // Scales the tracking fling's velocity when doSpringBack starts an overscroll bounce.
        mMultiplier = mul;
        return this;
    }

    /**
     * 阻尼动画：Damp(阻尼)系数设置
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeff(float zoom, float pow, float fix) {
        // Sets the scale and exponent of the (x/M) term and the scale of the (1 + x/M) term of the
        // damping denominator.
        mCoeffZoom = zoom;
        mCoeffPow = pow;
        mCoeffFix = fix;

        return this;
    }

    /**
     * 阻尼动画：设置damp系数转化缩放
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffZoom(float zoom) {
        mCoeffZoom = zoom;

        return this;
    }

    /**
     * 阻尼动画：设置damp系数转化偏移值
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffFix(float fix) {
        mCoeffFix = fix;

        return this;
    }

    /**
     * 阻尼动画：设置damp系数转化指数值
     *
     * @return final View, for chain usage
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffPow(float pow) {
        mCoeffPow = pow;

        return this;
    }
}
