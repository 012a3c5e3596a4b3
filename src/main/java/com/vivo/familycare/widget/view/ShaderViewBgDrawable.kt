/*
 * Draws the wrapped drawable with a pie-shaped wedge erased from it, so what lies beneath shows
 * through the cut-out. Each draw renders the inner drawable into an offscreen layer, clears a
 * wedge that starts at 12 o'clock and sweeps clockwise by the set angle, then composites the
 * layer. setRectF must be called before anything is drawn. Alpha, colour filter and opacity are
 * all passed to the inner drawable.
 */
package com.vivo.familycare.widget.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.vivo.common.util.FCWLogUtil

class ShaderViewBgDrawable(private var innerDrawable: Drawable) : Drawable() {

    private val TAG = "FCW.ShaderViewBgDrawable"
    /**
     * Canvas angles count 0 at 3 o'clock and grow clockwise, so -90 puts the wedge's start at 12
     * o'clock.
     */
    private val mStartAngle = -90f
    /**
     * Passed to drawArc as the sweep, not as an absolute end angle: 90 erases the quarter from 12
     * to 3 o'clock.
     */
    private var mEndAngle = 0f

    private var srcPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mRectF: RectF? = null

    init {
        srcPaint.color = Color.WHITE
    }

    override fun draw(canvas: Canvas) {
        // Until setRectF is called, nothing is drawn at all, not even the inner drawable.
        if (mRectF == null) return

        innerDrawable.bounds = bounds

        // The offscreen layer makes CLEAR erase only the inner drawable's pixels, instead of
        // punching through everything already drawn on the canvas.
        var count = canvas.saveLayer(
            0f,
            0f,
            bounds.width().toFloat(),
            bounds.height().toFloat(),
            srcPaint,
            Canvas.ALL_SAVE_FLAG
        )

        innerDrawable.draw(canvas)

        // Punch the swept arc out of the inner drawable
        srcPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawArc(
            mRectF!!,
            mStartAngle,
            mEndAngle,
            true,
            srcPaint
        )

        srcPaint.xfermode = null
        canvas.restoreToCount(count)

        // After a full circle has been erased, the sweep drops back to 0, so the next draw shows
        // the whole inner drawable unless a new angle is set.
        if (mEndAngle == 360f){
            mEndAngle = 0f
        }
    }

    fun setSweepEndAngle(sweepEndAngle: Float) {
        FCWLogUtil.d(TAG,sweepEndAngle.toString())
        this.mEndAngle=sweepEndAngle
    }

    fun setRectF(rectF: RectF) {
        mRectF = rectF
    }

    override fun setAlpha(alpha: Int) {
        innerDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        innerDrawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return innerDrawable.opacity
    }
}
