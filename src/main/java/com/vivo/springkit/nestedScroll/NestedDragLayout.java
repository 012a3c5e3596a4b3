/*
 * Implements a rubber-band stretch for a single content child that is nested-scrolled along this
 * LinearLayout's orientation. Scroll deltas the child leaves unconsumed at its edge are damped and
 * applied as a translation of the child, recorded in mMoveDistance. A scroll back toward rest
 * first spends itself on that translation. On release, a SpringScroller animates the translation
 * back to 0, stepped frame by frame from computeScroll. A fling reported through onNestedPreFling
 * also runs on that scroller. Once the content cannot scroll further in the fling's direction,
 * computeScroll turns the fling into a bounce. Touch dispatch stops a running animation on the
 * first move and can stop the parent from intercepting.
 */
package com.vivo.springkit.nestedScroll;

import edge.ScrollEdgeUtil;

import physics.PhysicsSpringConfig;

import effect.NetworkSdkContext;

import log.SpringKitLog;

import scroller.SpringScroller;


import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.R;

import java.lang.reflect.Field;

/**
 * Each path reads getOrientation() when it runs, so one instance works on a single axis. Vertical
 * uses the top and bottom limits and translationY; horizontal uses the left and right limits and
 * translationX.
 */
@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {
    private final String TAG = "NestedDragLayout";
    /**
     * Separate tag for the per-frame and per-scroll debug logs.
     */
    private final String TAG_FRQ = "test>>>";
    /**
     * Records the axes of the accepted nested scroll for the NestedScrollingParent contract.
     */
    protected final NestedScrollingParentHelper mParentHelper;
    /**
     * First child, set in initContentView; it is the only child that is laid out and translated.
     */
    private View mContentLayout;
    /**
     * Multiplies each damped step before it is added to mMoveDistance. With the default -1, an
     * unconsumed vertical delta of +30 past the bottom yields a negative translation, moving the
     * content up.
     */
    private float mScrollFactor = -1f;
    /**
     * True while the scroller's position is the translation itself, whether during a spring back
     * or a converted fling. In that state computeScroll passes positions to onSpringScroll instead
     * of checking for an edge hit.
     */
    protected boolean mIsOverScrollTriggered = false;
    /**
     * Created in onFinishInflate; resetSpring, onPreFling and onStopNestedScroll use it without a
     * null check, so they need inflation to have finished.
     */
    protected SpringScroller mScroller;
    private NestedDragCallback mNestedDragCallback;
    /**
     * Scroller position seen in the previous frame; computeScroll subtracts it to get the
     * per-frame delta.
     */
    private int mLastScrollX;
    private int mLastScrollY;
    /**
     * Current translation of the content in pixels. Positive means pulled down or right (stretch
     * at the top or left edge), negative means pulled up or left, and 0 means at rest.
     */
    protected float mMoveDistance;
    protected boolean mIsTopOverScrollEnabled = true;
    protected boolean mIsBottomOverScrollEnabled = true;
    protected boolean mIsLeftOverScrollEnabled = true;
    protected boolean mIsRightOverScrollEnabled = true;
    /**
     * Limit for positive vertical translation, used when the unconsumed delta is negative; 0 turns
     * that direction off in onScroll.
     */
    private int mMaxPullDownDistance;// 可下拉最大距离
    private int mMaxPullUpDistance;// 可上拉最大距离
    /**
     * Limit for negative horizontal translation, which is the stretch at the right edge.
     */
    private int mMaxPullLeftDistance;
    private int mMaxPullRightDistance;
    /**
     * Raw coordinates of ACTION_DOWN; they are not updated on moves, so the move deltas are totals
     * from the down point.
     */
    private float mLastX = 0;
    private float mLastY = 0;
    /**
     * Once true, the disallow-intercept decision is frozen for the rest of the gesture.
     */
    private boolean mConsumeMoveEvent = false;
    private int mMoveIndex = 0;
    /**
     * When false, dispatchTouchEvent swallows every event, so neither this layout nor its children
     * see touches.
     */
    private boolean mIsTouchEnable = true;
    private boolean mIsDisalowInteceptEnable = false;
    /**
     * Set on ACTION_DOWN and cleared by onStartScroll, so the scroller is aborted once per
     * gesture, on the first move.
     */
    private boolean mNeedStartScroll = false;
    private float mMultiplier = 1f;//速度倍数
    /**
     * Accepted range for setDragCallMode is DRAG_BEYOND_TOP through DRAG_BEYOND_RIGHT (1 to 4).
     */
    public static final int DRAG_BEYOND_TOP = 1;
    public static final int DRAG_BEYOND_BOTTOM = 2;
    public static final int DRAG_BEYOND_LEFT = 3;
    public static final int DRAG_BEYOND_RIGHT = 4;
    /**
     * 特性阻尼速度的拉伸因子
     */
    private float mCoeffZoom = 2.5f;
    /**
     * 特性阻尼速度的阻尼次方指数
     */
    private float mCoeffPow = 1f;

    /**
     * 特性阻尼速度的主因子
     */
    private float mCoeffFix = 1f;

    /**
     * 特性阻尼速度的阻尼因子
     */
    private float mCoeffFixFactorPow = 1.2f;

    private float mDragCallDistance = 600;
    /**
     * Only STATUS_DEFAULT is assigned in this class; printStatus names the other codes for logs.
     */
    private int mStatus = STATUS_DEFAULT;
    private int mDragMode = DRAG_BEYOND_TOP;

    public NestedDragLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The builder obtains the NestedScrollLayout styleable and passes it on.
     */
    public NestedDragLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mParentHelper = new NestedScrollingParentHelper(this);
        this.setNestedScrollingEnabled(true);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            // Only attributes present in the XML are visited, so fields keep their defaults for
            // any that are missing.
            final int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                final int attr = a.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(a.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(a.getBoolean(attr, true));
                }
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a setter throws.
            a.recycle();
        }
    }

    public void setDragCallDistance(float mDragCallDistance) {
        this.mDragCallDistance = mDragCallDistance;
    }

    public void setDragCallMode(int mode) {
        // A mode outside 1..4 is ignored, and the previous mode is kept.
        if (mode >= DRAG_BEYOND_TOP && mode <= DRAG_BEYOND_RIGHT) {
            mDragMode = mode;
        }
    }

    public void setTouchEnable(boolean enable) {
        mIsTouchEnable = enable;
    }

    public void setDisallowInterceptEnable(boolean enable) {
        SpringKitLog.debug("NestedDragLayout", "setDisalowInterceptEnable, enable = " + enable);
        mIsDisalowInteceptEnable = enable;
    }

    /**
     * Springs from the current translation back to 0 without waiting for a gesture. The int cast
     * truncates the start, so 12.7 starts at 12.
     */
    public void resetSpring() {
        SpringKitLog.appendAndLog(new StringBuilder("directReset: mMoveDistance="), mMoveDistance, TAG);
        // Set before the spring starts so computeScroll routes the scroller's positions to
        // onSpringScroll.
        mIsOverScrollTriggered = true;
        if (getOrientation() == LinearLayout.VERTICAL) {
            mScroller.springVertical((int) mMoveDistance, 0);
        } else {
            mScroller.springHorizontal((int) mMoveDistance, 0);
        }
        // Schedules the first animation frame; computeScroll keeps requesting frames after that.
        postInvalidateOnAnimation();
    }

    public interface NestedDragCallback {
    }

    public void addDragCallback(NestedDragCallback callback) {

    }

    /**
     * 设置拉伸回调的触发距离。
     *
     * @param callback NestedDragCallback对象
     * @param distance 触发拉伸回调的拉伸距离
     */
    public void addDragCallback(NestedDragCallback callback, float distance) {
        mDragCallDistance = distance;
    }

    public void removeDragCallback() {

    }

    public void setVelocityMultiplier(float mFactor) {
        mMultiplier = mFactor;
    }

    public void setMultiplier(float multiplier) {
        mMultiplier = multiplier;
    }

    /**
     * 设置顶部越界回弹最大距离
     */
    public void setTopOverScrollEnable(boolean enabled) {
        // Enabling takes the platform maximum from ScrollEdgeUtil; disabling stores 0, which makes
        // onScroll ignore deltas toward that edge.
        mMaxPullDownDistance = enabled ? ScrollEdgeUtil.getMaxVerticalDistance(getContext()) : 0;
        mIsTopOverScrollEnabled = enabled;
        refreshBound();
    }

    public void setBottomOverScrollEnable(boolean enabled) {
        mMaxPullUpDistance = enabled ? ScrollEdgeUtil.getMaxVerticalDistance(getContext()) : 0;
        mIsBottomOverScrollEnabled = enabled;
        refreshBound();
    }

    public void setLeftOverScrollEnable(boolean enabled) {
        // Pulling at the left edge moves the content right (positive translationX), so the left
        // flag drives mMaxPullRightDistance.
        mMaxPullRightDistance = enabled ? ScrollEdgeUtil.getMaxHorizontalDistance(getContext()) : 0;
        mIsLeftOverScrollEnabled = enabled;
        refreshBound();
    }

    public void setRightOverScrollEnable(boolean enabled) {
        // Likewise, the right flag drives mMaxPullLeftDistance, the limit for negative
        // translationX.
        mMaxPullLeftDistance = enabled ? ScrollEdgeUtil.getMaxHorizontalDistance(getContext()) : 0;
        mIsRightOverScrollEnabled = enabled;
        refreshBound();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super swallows the event, so no child receives it.
        if (!mIsTouchEnable) return true;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mNeedStartScroll = true;
                mMoveIndex = 0;
                mConsumeMoveEvent = false;
                mLastX = ev.getRawX();
                mLastY = ev.getRawY();
                // Clears a non-default status left over when the last gesture ended with no
                // translation.
                if (mMoveDistance == 0 && mStatus != STATUS_DEFAULT) {
                    setStatus(STATUS_DEFAULT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first move of a gesture runs this, so the finger takes over from a
                // running spring or fling.
                if (mNeedStartScroll) {
                    onStartScroll();
                }
                final float moveX = ev.getRawX() - mLastX;
                final float moveY = ev.getRawY() - mLastY;
                // A horizontal layout keeps the parent from intercepting when |moveX| >= |moveY|;
                // a tie counts as horizontal. A vertical layout requires |moveY| strictly greater.
                // For moveX=10 and moveY=10, a horizontal layout disallows interception and a
                // vertical one allows it.
                if (!mConsumeMoveEvent && mIsDisalowInteceptEnable) {
                    final ViewParent parent = getParent();
                    if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(moveX) >= Math.abs(moveY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (Math.abs(moveX) < Math.abs(moveY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // The index reaches 3 on the third move, so the decision is re-checked on the
                // first three moves and fixed after that.
                if (++mMoveIndex > 2) {
                    // 滑动过程方向不能改变，只在系统可识别的操作才让parent不拦截
                    mConsumeMoveEvent = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released at the end of every gesture so the parent can intercept the next one.
                if (mIsDisalowInteceptEnable) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Apart from the swallowed case, events still reach super, so children scroll normally.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops an animation in progress so no frames run after the view leaves the window.
        abortScroller();
    }

    @Override
    public void computeScroll() {
        // An absent, finished or exhausted scroller ends the animation. Clearing the flag lets the
        // next fling be converted again.
        if (mScroller == null || mScroller.isFinished() || !mScroller.computeScrollOffset()) {
            if (mStatus != STATUS_DEFAULT) {
                setStatus(STATUS_DEFAULT);
            }
            SpringKitLog.debug(TAG, "computeScroll finish!");
            mIsOverScrollTriggered = false;
            return;
        }

        if (getOrientation() == LinearLayout.VERTICAL) {
            final int currY = mScroller.mScrollerY.mCurrentPosition;
            // The per-frame change of the fling; its sign shows the direction the content would
            // scroll.
            final int dy = currY - mLastScrollY;
            mLastScrollY = currY;
            // A fling heading toward the top (dy < 0) while the content is at rest or stretched
            // downward, and the list cannot scroll up, becomes a bounce.
            if (!mIsOverScrollTriggered && (dy < 0) && mMoveDistance >= 0 && !ScrollEdgeUtil.canScrollUp(mContentLayout)) {
                // 还没有拉伸，手指向下移动，并且已经到达顶部的情况下才触发越界回弹
                SpringKitLog.debug(TAG, "ORIENTATION_DOWN overScroll");
                // From this frame on, the flag is set, so later positions are used as the
                // translation.
                overScroll(ORIENTATION_DOWN, dy);
            } else if (!mIsOverScrollTriggered && (dy > 0) && mMoveDistance <= 0 && !ScrollEdgeUtil.canScrollDown(mContentLayout)) {
                // 还没有拉伸，手指向上移动，并且已经到达底部的情况下才触发越界回弹
                SpringKitLog.debug(TAG, "ORIENTATION_UP overScroll");
                overScroll(ORIENTATION_UP, dy);
            } else if (mIsOverScrollTriggered) {
                SpringKitLog.debug(TAG_FRQ, "currY=" + currY);
                onSpringScroll(currY);
            }
        } else {
            final int currX = mScroller.mScrollerX.mCurrentPosition;
            final int dx = currX - mLastScrollX;
            mLastScrollX = currX;
            // The horizontal mirror of the vertical checks: a leftward fling with the content
            // unable to scroll left becomes a right-pulling bounce.
            if (!mIsOverScrollTriggered && (dx < 0) && mMoveDistance >= 0 && !ScrollEdgeUtil.canScrollLeft(mContentLayout)) {
                // 还没有拉伸，手指向右移动，并且已经到达左端的情况下才触发越界回弹
                SpringKitLog.debug(TAG, "ORIENTATION_RIGHT overScroll");
                overScroll(ORIENTATION_RIGHT, dx);
            } else if (!mIsOverScrollTriggered && (dx > 0) && mMoveDistance <= 0 && !ScrollEdgeUtil.canScrollRight(mContentLayout)) {
                // 还没有拉伸，手指向左移动，并且已经到达右端的情况下才触发越界回弹
                SpringKitLog.debug(TAG, "ORIENTATION_LEFT overScroll");
                overScroll(ORIENTATION_LEFT, dx);
            } else if (mIsOverScrollTriggered) {
                SpringKitLog.debug(TAG_FRQ, "currX=" + currX);
                onSpringScroll(currX);
            }
        }
        // on computeScroll OverScroll. use invalidate
        invalidate();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The child must be found before the bounds are computed; the scroller is created once
        // here.
        initContentView();
        initScroller();

        // Recomputes the limits from the current enable flags, so flags changed before inflation
        // still apply.
        int maxY = ScrollEdgeUtil.getMaxVerticalDistance(getContext());
        int maxX = ScrollEdgeUtil.getMaxHorizontalDistance(getContext());
        mMaxPullDownDistance = mIsTopOverScrollEnabled ? maxY : 0;
        mMaxPullUpDistance = mIsBottomOverScrollEnabled ? maxY : 0;
        mMaxPullLeftDistance = mIsRightOverScrollEnabled ? maxX : 0;
        mMaxPullRightDistance = mIsLeftOverScrollEnabled ? maxX : 0;
        refreshBound();
    }

    private void initContentView() {
        mContentLayout = getChildAt(0);
        if (mContentLayout == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
        // For a RecyclerView or NestedScrollView child, reflection reaches its inner OverScroller
        // and hands it to NetworkSdkContext.hookOverScroller. The RecyclerView path goes through
        // its flinger object. If that fails, a spring hook is tried.
        if (mContentLayout instanceof RecyclerView || mContentLayout instanceof NestedScrollView) {
            boolean hookSuccess = false;
            Context context = getContext();
            if (mContentLayout instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) mContentLayout;
                if (recyclerView != null) {
                    boolean initSuccess = NetworkSdkContext.initOverScrollerMethod();
                    Log.d("FlingEffectHelper", "initOverScrollerMethod: success=" + initSuccess);
                    try {
                        Field fViewFlinger = recyclerView.getClass().getDeclaredField("mViewFlinger");
                        fViewFlinger.setAccessible(true);
                        Object flinger = fViewFlinger.get(recyclerView);
                        Field fScroller = null;
                        try {
                            // Falls back to a second field name; if both are missing, the inner
                            // exception reaches the outer catch, and hookSuccess stays false.
                            fScroller = flinger.getClass().getDeclaredField("mScroller");
                        } catch (NoSuchFieldException e) {
                            fScroller = flinger.getClass().getDeclaredField("mOverScroller");
                        }
                        fScroller.setAccessible(true);
                        Object scroller = fScroller.get(flinger);
                        if (scroller instanceof OverScroller) {
                            hookSuccess = NetworkSdkContext.hookOverScroller(context, (OverScroller) scroller);
                        } else {
                            // A field that holds something other than an OverScroller falls back
                            // to the result of initOverScrollerMethod.
                            hookSuccess = initSuccess;
                        }
                    } catch (Exception e) {
                        Log.e("FlingEffectHelper", "flinger exception : " + e);
                    }
                    Log.d("FlingEffectHelper", "hookOverScroller: success=" + hookSuccess);
                }
            } else if (mContentLayout instanceof NestedScrollView) {
                NestedScrollView nestedScrollView = (NestedScrollView) mContentLayout;
                if (nestedScrollView != null) {
                    boolean initSuccess = NetworkSdkContext.initOverScrollerMethod();
                    try {
                        Field fScroller = null;
                        try {
                            fScroller = nestedScrollView.getClass().getDeclaredField("mScroller");
                        } catch (NoSuchFieldException e) {
                            fScroller = nestedScrollView.getClass().getDeclaredField("mOverScroller");
                        }
                        fScroller.setAccessible(true);
                        Object scroller = fScroller.get(nestedScrollView);
                        if (scroller instanceof OverScroller) {
                            hookSuccess = NetworkSdkContext.hookOverScroller(context, (OverScroller) scroller);
                        } else {
                            hookSuccess = initSuccess;
                        }
                    } catch (Exception e) {
                        SpringKitLog.error("FlingEffectHelper", "nestedScrollView exception : " + e.getMessage());
                    }
                }
            }
            // Runs only when the first hook reported failure; the same field lookup is then passed
            // to the spring variant.
            if (!hookSuccess) {
                final Context context2 = getContext();
                View view = mContentLayout;
                if ((view instanceof AbsListView) || (view instanceof ScrollView) || (view instanceof HorizontalScrollView)) {
                    setListSpringEffect(view);
                } else if (view instanceof RecyclerView) {
                    RecyclerView view1 = (RecyclerView) view;
                    if (view1 != null) {
                        NetworkSdkContext.initSpringMethod();
                        try {
                            Field fViewFlinger = view1.getClass().getDeclaredField("mViewFlinger");
                            fViewFlinger.setAccessible(true);
                            Object flinger = fViewFlinger.get(view1);
                            Field fScroller = null;
                            try {
                                fScroller = flinger.getClass().getDeclaredField("mScroller");
                            } catch (NoSuchFieldException e) {
                                fScroller = flinger.getClass().getDeclaredField("mOverScroller");
                            }
                            fScroller.setAccessible(true);
                            Object scroller = fScroller.get(flinger);
                            if (scroller instanceof OverScroller) {
                                NetworkSdkContext.hookSpringOverScroller(context2, (OverScroller) scroller);
                            }
                        } catch (Exception e) {
                            SpringKitLog.error("SpringEffectHelper", "flinger exception : " + e.getMessage());
                        }
                    }
                } else if (view instanceof NestedScrollView) {
                    NestedScrollView scrollView = (NestedScrollView) view;
                    if (scrollView != null) {
                        NetworkSdkContext.initSpringMethod();
                        try {
                            Field fScroller = null;
                            try {
                                fScroller = scrollView.getClass().getDeclaredField("mScroller");
                            } catch (NoSuchFieldException e) {
                                fScroller = scrollView.getClass().getDeclaredField("mOverScroller");
                            }
                            fScroller.setAccessible(true);
                            Object scroller = fScroller.get(scrollView);
                            if (scroller instanceof OverScroller) {
                                NetworkSdkContext.hookSpringOverScroller(context2, (OverScroller) scroller);
                            }
                        } catch (Exception e) {
                            SpringKitLog.error("SpringEffectHelper", "nestedScrollView exception : " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up setSpringEffect(boolean) on the matching framework widget class, stores it in a
     * static field of NetworkSdkContext and invokes it with true.
     */
    private void setListSpringEffect(Object obj) {
        try {
            if (obj instanceof AbsListView) {
                NetworkSdkContext.sSetSpringEffectMethod = Class.forName("android.widget.AbsListView").getMethod("setSpringEffect", boolean.class);
            } else if (obj instanceof ScrollView) {
                NetworkSdkContext.sSetSpringEffectMethod = Class.forName("android.widget.ScrollView").getMethod("setSpringEffect", boolean.class);
            } else if (obj instanceof HorizontalScrollView) {
                NetworkSdkContext.sSetSpringEffectMethod = Class.forName("android.widget.HorizontalScrollView").getMethod("setSpringEffect", boolean.class);
            }
        } catch (Exception e) {
            SpringKitLog.error("SpringEffectHelper", "initMethod fail e: " + e.getMessage());
        }
        // Invocation is attempted only when the static field holds a method; both lookup and call
        // errors are logged and not rethrown.
        if (NetworkSdkContext.sSetSpringEffectMethod != null) {
            try {
                NetworkSdkContext.sSetSpringEffectMethod.invoke(obj, true);
            } catch (Exception e) {
                SpringKitLog.error("SpringEffectHelper", "setSpringEffect e: " + e.getMessage());
            }
        }
    }

    private void initScroller() {
        // Returns early so repeated calls keep the existing scroller and its state.
        if (mScroller != null) {
            return;
        }
        mScroller = new SpringScroller(getContext());
        // Both axis scrollers start with mEnabled cleared.
        mScroller.mScrollerX.mEnabled = false;
        mScroller.mScrollerY.mEnabled = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is re-measured with margins against the full parent specs and no used space,
        // so the content is not shrunk to share the orientation's length.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the content child is positioned, at padding plus margin, with its measured size;
        // its translation is applied on top of this layout.
        final MarginLayoutParams lp = (MarginLayoutParams) mContentLayout.getLayoutParams();
        mContentLayout.layout(
                getPaddingLeft() + lp.leftMargin,
                getPaddingTop() + lp.topMargin,
                getPaddingLeft() + lp.leftMargin + mContentLayout.getMeasuredWidth(),
                getPaddingTop() + lp.topMargin + mContentLayout.getMeasuredHeight()
        );
    }

    // NestedScrollingParent Start
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts only a nested scroll that includes this layout's axis; otherwise no nested
        // callbacks arrive.
        if (getOrientation() == LinearLayout.VERTICAL) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        mParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        SpringKitLog.appendAndLog(new StringBuilder("onNestedPreFling, velocityX = ").append(velocityX)
                .append(", velocityY = ").append(velocityY).append(", moveDistance = "), mMoveDistance, TAG);
        // At rest, a fling toward an edge whose overscroll is disabled returns false before any
        // fling starts. Negative velocity points toward the top or left.
        if (mMoveDistance == 0) {
            // 只有ContentLayout当前没有移动，而且速度指向ContentLayout的移动方向的时候，才会触发惯性
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (!mIsTopOverScrollEnabled && (velocityY < 0)) return false;
                if (!mIsBottomOverScrollEnabled && (velocityY > 0)) return false;
            } else {
                if (!mIsLeftOverScrollEnabled && (velocityX < 0)) return false;
                if (!mIsRightOverScrollEnabled && (velocityX > 0)) return false;
            }
        }
        // In every other case the fling is also run on mScroller, so computeScroll can turn it
        // into a bounce at the edge.
        onPreFling(velocityX, velocityY);
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Consumes the fling, so the child does not fling, only when velocity and translation
            // have the same sign. For example, mMoveDistance=40 with velocityY=1200 returns true.
            return (velocityY > 0 && mMoveDistance > 0) || (velocityY < 0 && mMoveDistance < 0);
        } else {
            return (velocityX > 0 && mMoveDistance > 0) || (velocityX < 0 && mMoveDistance < 0);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onPreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only the unconsumed part along this layout's axis feeds the stretch; consumed scrolling
        // is ignored.
        SpringKitLog.debug(TAG_FRQ, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
        if (getOrientation() == LinearLayout.VERTICAL) {
            onScroll(dyUnconsumed);
        } else {
            onScroll(dxUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        SpringKitLog.appendAndLog(new StringBuilder("onStopNestedScroll, mMoveDistance = "), mMoveDistance, TAG);
        // With a stretch left when the nested scroll stops, a spring back from the truncated
        // translation to 0 is started; at 0 nothing runs.
        if (mMoveDistance != 0) {
            mIsOverScrollTriggered = true;

            if (getOrientation() == LinearLayout.VERTICAL) {
                mScroller.springVertical((int) mMoveDistance, 0);
            } else {
                mScroller.springHorizontal((int) mMoveDistance, 0);
            }
            postInvalidateOnAnimation();
        }
    }
    // NestedScrollingParent End.

    protected void onPreFling(float velocityX, float velocityY) {
        // The fling starts at 0 on the active axis with unbounded limits. Resetting the last
        // position to 0 makes the first frame's delta equal its position.
        if (getOrientation() == LinearLayout.VERTICAL) {
            mLastScrollY = 0;
            mScroller.fling(0, (int) velocityY, 0, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            mLastScrollX = 0;
            mScroller.fling((int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    0, 0);
        }
        invalidate();
    }

    protected void onPreScroll(int dx, int dy, int[] consumed) {
        // Before the child scrolls, a delta that points back toward rest is first spent on
        // reducing the translation.
        if (getOrientation() == LinearLayout.VERTICAL) {
            // 如果向下滑动,且当前已经有移动量
            if (dy > 0 && mMoveDistance > 0) {
                // 全部消耗掉
                if (dy > mMoveDistance) {
                    // For mMoveDistance=30 and dy=50, 30 is consumed, the translation goes to 0,
                    // and the child gets the remaining 20. With dy=10, 10 is consumed and the
                    // translation becomes 20.
                    consumed[1] += mMoveDistance;
                    transContent(0);
                }
                // 部分消耗
                else {
                    consumed[1] += dy;
                    transContent(mMoveDistance - dy);
                }
            }
            // 如果向上滑动,且当前已经有移动量(负)
            else if (dy < 0 && mMoveDistance < 0) {
                // 全部消耗掉
                if (dy < mMoveDistance) {
                    // For mMoveDistance=-30 and dy=-50, -30 is consumed and the translation is
                    // cleared; with dy=-10, the translation becomes -20.
                    consumed[1] += mMoveDistance;
                    transContent(0);
                }
                // 部分消耗
                else {
                    consumed[1] += dy;
                    transContent(mMoveDistance - dy);
                }
            }
        } else {
            if (dx > 0 && mMoveDistance > 0) {
                // 全部消耗掉
                if (dx > mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    transContent(0);
                }
                // 部分消耗
                else {
                    consumed[0] += dx;
                    transContent(mMoveDistance - dx);
                }
            } else if (dx < 0 && mMoveDistance < 0) {
                // 全部消耗掉
                if (dx < mMoveDistance) {
                    consumed[0] += mMoveDistance;
                    transContent(0);
                }
                // 部分消耗
                else {
                    consumed[0] += dx;
                    transContent(mMoveDistance - dx);
                }
            }
        }
    }

    private void overScroll(int orientation, int offset) {
        SpringKitLog.debug(TAG, "overScroll, orientation = " + orientation + ", offset = " + offset);
        // Set before springing back so the following frames are applied as translation by
        // onSpringScroll.
        mIsOverScrollTriggered = true;
        doSpringBack(orientation, offset);
    }

    private void onScroll(final float delta) {
        if (delta == 0) {
            return;
        }
        // The limit is chosen by the sign of the delta. Vertically, positive uses the pull-up
        // limit and negative the pull-down limit; horizontally, positive uses the pull-left limit
        // and negative the pull-right limit.
        int maxDistance;
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (delta > 0) {
                maxDistance = mMaxPullUpDistance;
            } else {
                maxDistance = mMaxPullDownDistance;
            }
        } else {
            if (delta > 0) {
                maxDistance = mMaxPullLeftDistance;
            } else {
                maxDistance = mMaxPullRightDistance;
            }
        }
        if (maxDistance == 0) {
            return;
        }
        // The damping divisor grows with how far the content is already stretched. At rest it is
        // 1, so the delta passes through whole. At half the limit it is 1.5^1.2 + 2.5 * 0.5 ≈
        // 1.627 + 1.25 ≈ 2.877, so a delta of -30 becomes (int)(-10.43) = -10. That adds +10 to
        // the translation.
        float percent = Math.abs(mMoveDistance) / maxDistance;
        float fixFactor = (float) Math.pow(1 + percent, mCoeffFixFactorPow);
        float zoomFactor = mCoeffZoom * (float) Math.pow(percent, mCoeffPow);
        // The int cast truncates toward zero, so a delta smaller than the divisor (for example 2
        // at half the limit) moves nothing.
        float dy = (int) (delta / (mCoeffFix * fixFactor + zoomFactor));
        handleDrag(mMoveDistance + mScrollFactor * dy);
        // A step that would pass the limit is dropped whole by transContent, so the translation
        // stays at its last accepted value.
        transContent(mMoveDistance + mScrollFactor * dy);
    }

    private void onStartScroll() {
        // Stops a spring or fling so the new drag starts from the current translation.
        abortScroller();
        mNeedStartScroll = false;
    }

    private void onSpringScroll(float distance) {
        // The scroller position is used directly as the translation, so a spring ending at 0
        // leaves the content at rest.
        transContent(distance);
    }

    private void abortScroller() {
        // Works with a null scroller, so detaching before inflation finished does nothing here.
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * 以当前滚动速度触发越界回弹，分两种情况：
     *  1.顶部和底部越界回弹
     *  2.左边和右边越界回弹
     *
     * @param orientation 方向
     * @param offset      偏移量
     */
    private void doSpringBack(int orientation, float offset) {
        SpringKitLog.debug(TAG, "doSpringBack orientation=" + orientation + " , offset = " + offset);
        // 垂直越界回弹
        if (getOrientation() == LinearLayout.VERTICAL) {
            // In both directions the axis restarts from 0 with the negated current velocity, so
            // the translation grows opposite to the fling's scroll direction. The offset argument
            // is only logged.
            float velocity = mScroller.mScrollerY.mCurrVelocity;
            if (orientation == ORIENTATION_DOWN) {
                mScroller.flingVertical(0, -(int) velocity);
            } else if (orientation == ORIENTATION_UP) {
                mScroller.flingVertical(0, -(int) velocity);
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            float velocity = mScroller.mScrollerX.mCurrVelocity;
            if (orientation == ORIENTATION_RIGHT) {
                mScroller.flingHorizontal(0, -(int) velocity);
            } else if (orientation == ORIENTATION_LEFT) {
                mScroller.flingHorizontal(0, -(int) velocity);
            }
        }
        // Requests a frame so computeScroll starts stepping the new bounce.
        postInvalidateOnAnimation();
    }

    private void doDragCall() {
    }

    private void handleDrag(float distance) {
    }

    /**
     * 平移内容视图到指定距离
     */
    private void transContent(float distance) {
        SpringKitLog.debug(TAG_FRQ, "transContent : distance = " + distance);
        // 正方向越界回弹未全部开启时不移动
        if (!(mIsLeftOverScrollEnabled && mIsTopOverScrollEnabled) && distance > 0) {
            return;
        }
        // 负方向越界回弹未全部开启时不移动
        if (!(mIsRightOverScrollEnabled && mIsBottomOverScrollEnabled) && distance < 0) {
            return;
        }
        // A distance past the larger limit on the active axis is rejected, not clamped. With a 300
        // limit, 305 is ignored and the previous translation stays.
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (Math.abs(distance) > Math.max(mMaxPullDownDistance, mMaxPullUpDistance))
                return;
        } else {
            if (Math.abs(distance) > Math.max(mMaxPullLeftDistance, mMaxPullRightDistance))
                return;
        }
        // mMoveDistance changes only when the translation is really applied, so the two stay
        // equal.
        mMoveDistance = distance;
        if (mContentLayout != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                mContentLayout.setTranslationY(mMoveDistance);
            } else {
                mContentLayout.setTranslationX(mMoveDistance);
            }
        }
    }

    private void refreshBound() {
        // Keeps the larger of the two limits on the active axis, refreshed each time a limit
        // changes.
        if (getOrientation() == LinearLayout.VERTICAL) {
            mMaxDistance = Math.max(mMaxPullDownDistance, mMaxPullUpDistance);
        } else {
            mMaxDistance = Math.max(mMaxPullLeftDistance, mMaxPullRightDistance);
        }
        SpringKitLog.debug(TAG, "mMaxDistance=" + mMaxDistance);
    }

    private void setStatus(int val) {
        SpringKitLog.debug(TAG, "setStatus from:" + mStatus + " to:" + val);
        mStatus = val;
        printStatus();
    }

    private void printStatus() {
        String info = "";
        // Maps status codes -4 to 4 to readable names for the log; any other value is logged as
        // illegal.
        switch (mStatus) {
            case -4: {
                info = "status_refresh_returning";
                break;
            }
            case -3: {
                info = "status_refreshing";
                break;
            }
            case -2: {
                info = "status_release_to_refresh";
                break;
            }
            case -1: {
                info = "status_swiping_to_refresh";
                break;
            }
            case 0: {
                info = "status_default";
                break;
            }
            case 1: {
                info = "status_swiping_to_load_more";
                break;
            }
            case 2: {
                info = "status_release_to_load_more";
                break;
            }
            case 3: {
                info = "status_loading_more";
                break;
            }
            case 4: {
                info = "status_load_more_returning";
                break;
            }
            default: {
                info = "status_illegal!";
                break;
            }

        }
        SpringKitLog.info("STATUS", "printStatus:" + info);
    }

    /**
     * Larger of the two limits on the active axis, as computed by refreshBound.
     */
    private int mMaxDistance;

    /**
     * Matches the code that printStatus logs as the default status.
     */
    private static final int STATUS_DEFAULT = 0;

    /**
     * Direction codes passed from computeScroll to overScroll and doSpringBack; they are separate
     * from the public DRAG_BEYOND_* values.
     */
    private static final int ORIENTATION_DOWN = 0;
    private static final int ORIENTATION_UP = 1;
    private static final int ORIENTATION_RIGHT = 2;
    private static final int ORIENTATION_LEFT = 3;

    /**
     * Set spring config
     *
     * @param tension tension
     * @param friction friction
     */
    public void setSpringConfig(double tension, double friction) {
        // Assigns a static field on SpringScroller.AxisScroller, so the setting reaches every
        // scroller that reads it, not only this layout's.
        SpringScroller.AxisScroller.sSpringConfig = new PhysicsSpringConfig(tension, friction);
    }

    /**
     * Set bounce config
     *
     * @see #setSpringConfig(double, double)
     *
     * @param tension tension
     * @param friction friction
     */
    public void setBounceConfig(double tension, double friction) {
        // Also static, so it is shared the same way as setSpringConfig.
        SpringScroller.AxisScroller.sBounceConfig = new PhysicsSpringConfig(tension, friction);
    }

    /**
     * 设置滚动方向因子，拉伸距离乘以该值
     */
    public void setScrollFactor(Float paramFloat) {
        // The boxed parameter is unboxed here, so passing null throws NullPointerException.
        mScrollFactor = paramFloat;
    }

    public float getMultiplier() {
        return mMultiplier;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

}
