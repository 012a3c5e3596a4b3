/*
 * Adds an elastic overscroll to a ViewPager. On a single page, or when dragging right on the first
 * page or left on the last, the pager's own layout bounds are shifted by a damped finger delta and
 * the moves are consumed. The unpulled bounds are kept in mRect, which is empty whenever no pull
 * is in progress. On up or cancel the layout jumps back to mRect and the same offset is handed to
 * a SpringScroller, whose position a ValueAnimator applies as translationX on each frame until the
 * spring settles. onTouchEvent depends on onInterceptTouchEvent having recorded the down position
 * and current item.
 */
package com.vivo.springkit.widget;

import edge.ScrollEdgeUtil;

import scroller.SpringScroller;

import log.SpringKitLog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

@Deprecated
public class VivoViewPager extends ViewPager {
    private static final String TAG = "VivoViewPager";
    // ViewPager current item position
    private int mCurrentItem = 0;
    // Rect recording the original layout bounds before pulling
    private Rect mRect = new Rect();
    // Boolean variable for finding whether spring-back is happening
    private boolean isSpringing = false;
    /**
     * Created anew for each spring-back; null until the first one.
     */
    private SpringScroller mScroller;
    /**
     * True once a move in the current gesture has been handled by the edge logic; cleared on up or
     * cancel.
     */
    private boolean mIsDragging = false;
    /**
     * False while the view is pulled, as set in translationLayout; it is true again once the pull
     * ends, and always true on a middle page.
     */
    private boolean mCanScroll = true;
    /**
     * Given in dp here and turned into pixels by initParams; at density 3.0, for example, 2 dp
     * becomes (int)(6 + 0.5) = 6 px.
     */
    private int mTouchSlop = 2;
    // x coordinate when fingers just touch screen
    private int mInitMotionX;
    // y coordinate when fingers just touch screen
    private int mInitMotionY;
    // x coordinate of fingers on trace of action move
    private int mMotionX;
    // y coordinate of fingers on trace of action move
    private int mMotionY;
    // Id of current pointer
    private int mActivePointerId;
    // Id invalid
    private final int INVALID_POINTER = -1;
    // Layout changing coefficients
    private float mCoeffZoom = 2.5f;
    /**
     * mCoeffFix and mCoeffFixFactorPow form the (1 + x)^1.2 term, and mCoeffZoom and mCoeffPow
     * form the 2.5 * x term, of the multiplier in calculateDamping.
     */
    private float mCoeffPow = 1.0f;
    private float mCoeffFix = 1.0f;
    private float mCoeffFixFactorPow = 1.2f;

    // Maximum left moving distance
    private int mMaxPullLeftDistance;
    /**
     * initParams sets it equal to mMaxPullLeftDistance; calculateDamping uses it for negative
     * (leftward) offsets.
     */
    private int mMaxPullRightDistance;

    private int mScrollState = -1;

    // Position of the last selected page, -1 until a page is selected
    private int mPagePosition = -1;

    /**
     * Offset fraction from the last onPageScrolled, -1 until the first call; a pulled move is
     * consumed only while this is 0.
     */
    private float mScrollerPosition = -1;

    /**
     * Set on every down and cleared on up or cancel; while it is set, onInterceptTouchEvent
     * returns true.
     */
    private boolean mIntercepted;

    /**
     * Used only as a frame clock: its 0..1 values are ignored, and mUpdateListener reads the
     * spring position instead.
     */
    private ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

    /**
     * Registered in initParams; of the values it records, only mScrollerPosition feeds back into
     * touch handling.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            SpringKitLog.debug(TAG, "onPageScrollStateChanged state=" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mScrollerPosition = positionOffset;
            SpringKitLog.debug(TAG, "onPageScrolled mScrollerPosition=" + mScrollerPosition);
        }

        @Override
        public void onPageSelected(int position) {
            mPagePosition = position;
            SpringKitLog.debug(TAG, "onPageSelected mPagePosition=" + position);
        }
    };

    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Frames that arrive after endAnimator has cleared isSpringing are ignored.
            if (isSpringing) {
                // computeScrollOffset advances the spring; once it reports finished, the animator
                // is stopped and the listener removed.
                if (mScroller.computeScrollOffset()) {
                    setTranslationX(mScroller.mScrollerX.mCurrentPosition);
                } else {
                    endAnimator();
                }
            }
        }
    };

    public VivoViewPager(@NonNull Context context) {
        super(context);

        initParams();
    }

    public VivoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initParams();
    }

    /**
     * Scales a finger delta down more strongly the further the view is already pulled. x is the
     * pull offset (the left edge less its unpulled position; 0 before a pull) divided by the pull
     * distance. For example, with a pull distance of 300 and an offset of 60, x = 0.2. The multiplier is then 1.2^1.2 + 2.5 * 0.2 ≈ 1.74, so a delta
     * of 10 becomes 5. At x = 0 the delta passes through unchanged. The result is truncated toward
     * zero.
     */
    private float calculateDamping(float dragOffset) {
        float x, dragDistance, multiplier, actualOffset;
        // Both distances hold the same ScrollEdgeUtil value, so the direction does not change the
        // result.
        dragDistance = (dragOffset > 0) ? mMaxPullLeftDistance : mMaxPullRightDistance;
        // A zero pull distance yields 0, so no move passes the touch slop and no pull can start.
        if (dragDistance == 0) {
            return 0;
        }

        x = Math.abs(mRect.isEmpty() ? 0 : getLeft() - mRect.left) / dragDistance;
        multiplier = mCoeffFix * (float) Math.pow((1.0f + x), mCoeffFixFactorPow)
                + mCoeffZoom * (float) Math.pow(x, mCoeffPow);
        actualOffset = dragOffset / multiplier;
        return (int) actualOffset;
    }

    /**
     * Does nothing unless a spring-back is running. doSpringBack calls it first so that no two
     * update listeners are ever attached.
     */
    private void endAnimator() {
        if (isSpringing) {
            SpringKitLog.debug(TAG, "endAnimator");
            isSpringing = false;
            mValueAnimator.removeUpdateListener(mUpdateListener);
            mValueAnimator.end();
        }
    }

    private int dp2px(int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating.
        return (int) (dp * scale + 0.5f);
    }

    private void initParams() {
        // Must run only once, because the field holds dp before this line and pixels after it;
        // each constructor calls it a single time.
        mTouchSlop = dp2px(mTouchSlop);

        ScrollEdgeUtil.init(getContext());
        mMaxPullLeftDistance = ScrollEdgeUtil.getPullDistance(getContext());
        mMaxPullRightDistance = mMaxPullLeftDistance;
        addOnPageChangeListener(mPageChangeListener);
    }

    private void doSpringBack() {
        SpringKitLog.debug(TAG, "doSpringBack");

        // Stops any spring still running, so its listener is removed before another is added.
        endAnimator();

        isSpringing = true;
        mScroller = new SpringScroller(getContext());

        mValueAnimator.setDuration(1500);

        // The spring starts at the current pull offset, the left edge less its unpulled position,
        // and runs to 0.
        mScroller.springHorizontal(getLeft() - mRect.left, 0);
        mValueAnimator.addUpdateListener(mUpdateListener);
        mValueAnimator.start();

        // The layout returns at once; from here on the offset is shown through translationX as the
        // animator steps the spring.
        layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
        // Emptying mRect marks the pull as finished, so the next pull records fresh bounds.
        mRect.setEmpty();
        mCanScroll = true;
    }

    private void translationLayout(float deltaX) {
        // The unpulled bounds are captured once, at the start of a pull, before the first shift.
        if (mRect.isEmpty()) {
            mRect.set(getLeft(), getTop(), getRight(), getBottom());
        }
        mCanScroll = false;
        // Damping is computed after mRect is set, so the first shift of a pull is undamped (offset
        // 0, multiplier 1); later shifts shrink as the offset grows.
        int damping = (int) calculateDamping(deltaX);
        layout(getLeft() + damping,
                getTop(),
                getRight() + damping,
                getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        SpringKitLog.debug(TAG, "onInterceptTouchEvent action=" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                SpringKitLog.debug(TAG, "onInterceptTouchEvent ACTION_DOWN");
                mIntercepted = true;

                // The first pointer becomes the active one, and the start and last-move positions
                // are both set, so the first move's delta is measured from the touch point.
                mActivePointerId = ev.getPointerId(0);
                mInitMotionX = mMotionX = (int) ev.getX();
                mInitMotionY = mMotionY = (int) ev.getY();

                // The edge rule for the whole gesture is fixed here, from the page shown at
                // touch-down.
                mCurrentItem = getCurrentItem();

                break;
        }

        // ViewPager still sees the event so its own tracking stays in step, but mIntercepted makes
        // the result true from the down onward.
        boolean result = super.onInterceptTouchEvent(ev);
        return result || mIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerIndex;
        float deltaX;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Handled in onInterceptTouchEvent
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                // If the active pointer is no longer in the event, tracking falls back to the
                // first pointer.
                pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    mActivePointerId = event.getPointerId(0);
                    pointerIndex = 0;
                }
                final int x = (int) event.getX(pointerIndex);
                // deltaX is the change since the previous move, not since touch-down.
                deltaX = x - mMotionX;
                mMotionX = x;
                // Damped offset, compared against the touch slop
                final int damping = (int) calculateDamping(deltaX);

                // ViewPager with only one page
                if (getAdapter().getCount() == 1) {
                    if (!mIsDragging) {
                        SpringKitLog.debug(TAG, "Single Page");
                    }
                    // On a single page a pull starts in either direction once one move exceeds the
                    // slop.
                    if (damping > mTouchSlop || damping < -mTouchSlop) {
                        translationLayout(deltaX);
                        mIsDragging = true;
                        break;
                    }
                    // Not pulled and below the slop, so the move is left to ViewPager.
                    if (mCanScroll) {
                        break;
                    }
                    // Already pulled but the move is small, so the view follows the finger without
                    // damping.
                    mIsDragging = true;
                    if (getLeft() + deltaX != mRect.left) {
                        layout(getLeft() + (int) deltaX,
                                getTop(),
                                getRight() + (int) deltaX,
                                getBottom());
                    }

                    break;
                }

                // ViewPager with the first page
                if (mCurrentItem == 0) {
                    if (!mIsDragging) {
                        SpringKitLog.debug(TAG, "First Page");
                    }
                    // A damped pull starts or continues only for a rightward move while the finger
                    // is at or right of where it touched down.
                    if (damping > mTouchSlop && mMotionX - mInitMotionX >= 0) {
                        translationLayout(deltaX);
                        mIsDragging = true;
                        break;
                    }
                    if (mCanScroll) {
                        break;
                    }
                    mIsDragging = true;
                    // A small move follows the finger unless it would cross back past the unpulled
                    // left edge. In that case the layout is restored and page scrolling is
                    // allowed, but mRect stays set, so the up still runs a spring-back from offset
                    // 0.
                    if (getLeft() + deltaX >= mRect.left) {
                        layout(getLeft() + (int) deltaX,
                                getTop(),
                                getRight() + (int) deltaX,
                                getBottom());
                    } else {
                        layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
                        mCanScroll = true;
                    }
                    break;
                }

                // ViewPager with the last page
                if (mCurrentItem == getAdapter().getCount() - 1) {
                    if (!mIsDragging) {
                        SpringKitLog.debug(TAG, "Last Page");
                    }
                    // Mirrors the first page: only a leftward move, with the finger at or left of
                    // its start, starts a pull.
                    if (damping < -mTouchSlop && mMotionX - mInitMotionX <= 0) {
                        translationLayout(deltaX);
                        mIsDragging = true;
                        break;
                    }
                    if (mCanScroll) {
                        break;
                    }
                    mIsDragging = true;
                    // A small move may not cross past the unpulled right edge; if it would, the
                    // layout is restored.
                    if (getRight() + deltaX <= mRect.right) {
                        layout(getLeft() + (int) deltaX,
                                getTop(),
                                getRight() + (int) deltaX,
                                getBottom());
                    } else {
                        layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
                        mCanScroll = true;
                    }
                    break;
                }

                // ViewPager with a middle page
                if (!mIsDragging) {
                    SpringKitLog.debug(TAG, "Else Page");
                }
                // Middle pages never pull, so every move goes to ViewPager.
                mCanScroll = true;
                break;
            // An up falls through to cancel, and both end the gesture the same way.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mActivePointerId = INVALID_POINTER;
                mIntercepted = false;
                // A spring-back runs only if a pull recorded bounds during this gesture.
                if (!mRect.isEmpty())
                    doSpringBack();
                break;

            // The new pointer takes over tracking, so the next delta starts from where it touched
            // down.
            case MotionEvent.ACTION_POINTER_DOWN:
                SpringKitLog.debug(TAG, "onInterceptTouchEvent ACTION_POINTER_DOWN");
                onSecondaryPointerDown(event);
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                return super.onTouchEvent(event);

            default:
                return super.onTouchEvent(event);
        }

        // Consume the move while the page is pulled beyond its edge
        if (mIsDragging && mScrollerPosition == 0 && !mCanScroll) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    private void onSecondaryPointerDown(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        final int x = (int) event.getX(pointerIndex);
        final int y = (int) event.getY(pointerIndex);
        mMotionX = x;
        mMotionY = y;
        mActivePointerId = pointerId;
    }

    private void onSecondaryPointerUp(MotionEvent event) {
        // Index of the pointer that is lifting, decoded from the action bits.
        final int pointerIndex = (event.getAction()
                & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // If the active pointer lifts, tracking moves to index 1 when index 0 lifted and to
            // index 0 otherwise. The last position is reset so that the next delta does not jump.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mMotionX = (int) event.getX(newPointerIndex);
            mMotionY = (int) event.getY(newPointerIndex);
            mActivePointerId = event.getPointerId(newPointerIndex);
        }
    }
}
