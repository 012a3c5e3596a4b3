/*
 * Draws an image clipped to a rounded rectangle, with an optional stroked border on top. Radius
 * and border attributes are read once from styled attributes. Clipping comes from the view
 * outline, and draw adds the border after normal drawing.
 */
package com.vivo.familycare.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import androidx.appcompat.widget.AppCompatImageView

import com.vivo.familycare.widget.ResourceIds

open class RoundImageView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val mRoundRadius: Float
    private var mShowBorder: Boolean
    private val mBorderPaint: Paint

    init {
        // When attrs is null the defaults apply: radius 0, a white border of width 0, and the
        // border hidden.
        val ta = context.obtainStyledAttributes(attrs, ResourceIds.styleable.RoundImageView)
        mRoundRadius = ta.getDimension(ResourceIds.styleable.RoundImageView_circle_radius, 0f)
        val borderColor = ta.getColor(
            ResourceIds.styleable.RoundImageView_border_color,
            resources.getColor(android.R.color.white)
        )
        val borderWidth = ta.getDimension(ResourceIds.styleable.RoundImageView_border_width, 0f)
        mShowBorder = ta.getBoolean(ResourceIds.styleable.RoundImageView_border_visible, false)
        ta.recycle()
        // Outline clipping also clips the border. A radius of 0 gives square corners.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(Rect(0, 0, view.width, view.height), mRoundRadius)
            }
        }
        mBorderPaint = Paint()
        mBorderPaint.isAntiAlias = true
        mBorderPaint.color = borderColor
        mBorderPaint.strokeWidth = borderWidth
        mBorderPaint.style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (mShowBorder) {
            // The stroke is centered on the view edges, so its outer half falls outside the
            // bounds.
            canvas.drawRoundRect(
                0f, 0f, width.toFloat(),
                height.toFloat(), mRoundRadius, mRoundRadius, mBorderPaint
            )
        }
    }

    /**
     * Does not invalidate, so the change shows at the next redraw.
     */
    open fun setShowBorder(show: Boolean) {
        mShowBorder = show
    }
}
