package scroller;

import android.content.Context;
import android.view.animation.AnimationUtils;

import physics.PhysicsSpringConfig;
import physics.SpringSimulation;

/**
 * The springkit scroller: per axis, a decelerating fling (to follow a child's fling and learn its
 * speed), a spring from one position to another (spring back), or a bounce that leaves a position
 * with a velocity and springs back to it (overscroll). computeScrollOffset advances both axes to
 * the current animation time.
 */
public class SpringScroller {
    public final AxisScroller mScrollerX = new AxisScroller();
    public final AxisScroller mScrollerY = new AxisScroller();
    public final Object mLock = new Object();

    public SpringScroller(Context context) {
    }

    public boolean isFinished() {
        return mScrollerX.mFinished && mScrollerY.mFinished;
    }

    /** Advances both axes; false once both have finished. */
    public boolean computeScrollOffset() {
        if (isFinished()) {
            return false;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        synchronized (mLock) {
            mScrollerX.update(now);
            mScrollerY.update(now);
        }
        return true;
    }

    public void fling(int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        mScrollerX.fling(now, velocityX, minX, maxX);
        mScrollerY.fling(now, velocityY, minY, maxY);
    }

    /** Springs the vertical axis from one position to another. */
    public void springVertical(int from, int to) {
        mScrollerY.spring(AnimationUtils.currentAnimationTimeMillis(), from, to, 0, AxisScroller.sSpringConfig);
    }

    public void springHorizontal(int from, int to) {
        mScrollerX.spring(AnimationUtils.currentAnimationTimeMillis(), from, to, 0, AxisScroller.sSpringConfig);
    }

    /** Leaves the position with the given velocity and bounces back to it. */
    public void flingVertical(int position, int velocity) {
        mScrollerY.spring(AnimationUtils.currentAnimationTimeMillis(), position, position, velocity, AxisScroller.sBounceConfig);
    }

    public void flingHorizontal(int position, int velocity) {
        mScrollerX.spring(AnimationUtils.currentAnimationTimeMillis(), position, position, velocity, AxisScroller.sBounceConfig);
    }

    public void abortAnimation() {
        synchronized (mLock) {
            mScrollerX.finish();
            mScrollerY.finish();
        }
    }

    /** One axis of the scroller. */
    public static class AxisScroller {
        /** Spring back from a stretch. */
        public static PhysicsSpringConfig sSpringConfig = new PhysicsSpringConfig(200.0, 28.0);
        /** Bounce of an overscroll. */
        public static PhysicsSpringConfig sBounceConfig = new PhysicsSpringConfig(150.0, 20.0);
        /** Fling deceleration per second (velocity decays as e^(-k t)). */
        private static final double FLING_FRICTION = 4.2;
        private static final double MIN_FLING_SPEED = 20.0;

        /** Whether a fling stops at its bounds; off, the fling runs past them. */
        public boolean mEnabled = true;
        public int mCurrentPosition;
        public float mCurrVelocity;
        public boolean mFinished = true;

        private SpringSimulation spring;
        private long startTime;
        private long lastTime;
        private double position;
        private int min;
        private int max;

        void fling(long now, int velocity, int min, int max) {
            spring = null;
            this.min = min;
            this.max = max;
            startTime = lastTime = now;
            position = 0;
            mCurrentPosition = 0;
            mCurrVelocity = velocity;
            mFinished = velocity == 0;
        }

        void spring(long now, int from, int to, int velocity, PhysicsSpringConfig config) {
            spring = new SpringSimulation().setSpringConfig(config);
            spring.setCurrentValue(from).setEndValue(to).setVelocity(velocity);
            startTime = lastTime = now;
            position = from;
            mCurrentPosition = from;
            mCurrVelocity = velocity;
            mFinished = spring.isAtRest();
        }

        void update(long now) {
            if (mFinished) {
                return;
            }
            if (spring != null) {
                spring.update((now - startTime) / 1000f);
                position = spring.state.position;
                mCurrVelocity = (float) spring.state.velocity;
                mFinished = spring.isAtRest();
            } else {
                double dt = (now - lastTime) / 1000.0;
                double decay = Math.exp(-FLING_FRICTION * dt);
                position += mCurrVelocity * (1 - decay) / FLING_FRICTION;
                mCurrVelocity *= decay;
                if (mEnabled && (position <= min || position >= max)) {
                    position = Math.max(min, Math.min(max, position));
                    mCurrVelocity = 0;
                }
                mFinished = Math.abs(mCurrVelocity) < MIN_FLING_SPEED;
            }
            lastTime = now;
            mCurrentPosition = (int) Math.round(position);
        }

        void finish() {
            spring = null;
            mCurrVelocity = 0;
            mFinished = true;
        }
    }
}
