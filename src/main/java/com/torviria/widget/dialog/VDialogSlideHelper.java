/*
 * Holds the shared state for dragging a dialog window and for driving it with a spring.
 * frameCallback advances the SpringSimulation by the time elapsed since startTime and writes the
 * position into windowParams.y. The write happens directly when running on the handler's looper;
 * otherwise the y value is sent to the handler, which applies it. Frames are rescheduled until the
 * spring rests or reaches endY. isOutsideTouch tests a touch against the decor view bounds widened
 * by the touch slop. animation, handler, choreographer and windowParams must be set before frames
 * are posted.
 */
package com.torviria.widget.dialog;

import physics.SpringSimulation;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.torviria.core.utils.BlurLog;

import java.lang.ref.WeakReference;

/**
 * Desc : 检测 dialog 中拖动事件
 */
@TargetApi(Build.VERSION_CODES.R)
public class VDialogSlideHelper {
    public final DialogInterface dialog;

    /* 是否启动滑动牵拉效果，否则属于默认效果*/
    public boolean positionEnabled = false;

    public boolean cancelable = true;

    public boolean dragging = false;
    public float downY = 0;
    public float downX = 0;
    public int dragOffset = 0;

    public final Context context;
    public final Window window;
    /* dialog 的窗体参数 */
    public WindowManager.LayoutParams windowParams = null;

    /* 动画结束时 dialog 顶部 y 坐标 */
    public int endY = 0;
    /* 动画结束时 dialog 背景灰度的透明度 */
    public float endDimAmount = 0f;

    /* 动画驱动辅助工具 */
    public SpringSimulation animation;
    /* 快速滑动时，用于计算 velocityX 和 velocityY  */
    public VelocityTracker velocityTracker;
    /* 帧回调起始时间 */
    public long startTime = 0;
    /* 帧回调，用于将 dialog 顶部 y坐标更新到 windowParams */
    public Choreographer choreographer = null;
    public boolean frameScheduled = false;
    /* 用于在动画线程和UI线程之间同步数据 */
    public Handler handler = null;
    public long lastEventTime = 0;
    public boolean flinging = false;
    public boolean reservedFlag = false;
    public int pointerId = -1;
    public boolean reservedState = false;

    public int reservedValue = 0;

    /* 拖动手势状态 */
    public boolean canceledOnTouchOutside = true;
    public int maxWindowHeight = 0;
    public boolean tracking = false;
    public int startY = 0;
    public float lastY = 0;
    public boolean slidingUp = false;
    public boolean canSlideUp = false;
    public long showTime = 0;
    public int velocity = 0;

    /**
     * 测滑拖动
     *
     * @param dialog
     * @param window
     * @param context
     */
    public VDialogSlideHelper(DialogInterface dialog, Window window, Context context) {
        this.dialog = dialog;
        this.context = context;
        this.window = window;
    }

    /**
     * 判断触摸点是否位于 dialog 窗口之外
     *
     * @param context
     * @param event
     *
     */
    public final boolean isOutsideTouch(Context context, MotionEvent event) {
        // lastEventTime is compared in wall-clock milliseconds; while it stays 0 the gap is large
        // and the bounds test below runs.
        if ((System.currentTimeMillis() - lastEventTime) < 550) {
            // 距上次事件不足 550 毫秒时不视为外部触摸
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = window.getDecorView();
        // The bounds are widened by the slop on every side; e.g. with slop 16 and a decor view
        // 1000 wide, x from -16 to 1016 counts as inside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 防止内存泄漏
     */
    public static class StaticHandler extends android.os.Handler {

        /**
         * Holds the helper weakly so queued messages don't keep it alive; once it has been
         * collected, messages are dropped.
         */
        public WeakReference helperRef;

        @Override
        public final void handleMessage(Message msg) {
            VDialogSlideHelper helper = (VDialogSlideHelper) helperRef.get();
            if (null == helper) {
                return;
            }
            // arg1 carries the y that doFrame computed on another thread.
            int y = msg.arg1;
            if (null != helper.windowParams && helper.positionEnabled) {
                helper.windowParams.y = y;
                helper.window.setAttributes(helper.windowParams);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Each frame turns the spring position into the window's y, either directly or through the
     * handler.
     */
    public final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public final void doFrame(long frameTimeNanos) {
            if (null == animation) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Total seconds since startTime, not since the last frame; e.g. 250 ms after startTime
            // passes 0.25, so startTime must be set when the spring starts.
            float seconds = (float) (currentTime - startTime) / 1000f;
            animation.update(seconds);
            int curY = (int) animation.state.position;
            if (BlurLog.debugEnabled) {
                BlurLog.logDebug("VDialog/VDialogSlideHelper", "doFrame curY:" + curY);
            }
            // Window attributes are set directly only on the handler's thread; from any other
            // thread the y is handed over as a message.
            if (Looper.myLooper() == handler.getLooper()) {
                if (null != windowParams && positionEnabled) {
                    windowParams.y = curY;
                    window.setAttributes(windowParams);
                }
            } else {
                BlurLog.logDebug("VDialog/VDialogSlideHelper", "post doFrameCallback to UI thread");
                Message message = Message.obtain();
                message.arg1 = curY;
                handler.sendMessage(message);
            }
            // Stops rescheduling once the spring rests or the truncated position equals endY,
            // whichever comes first.
            if (!animation.isAtRest() && curY != endY) {
                choreographer.postFrameCallback(this);
            }
        }
    };


}
