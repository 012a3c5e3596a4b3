/*
 * Image view that a host drives through the start-transition interface: it shows a given bitmap
 * and fades in from transparent to opaque over 500 ms. Taps on the view are forwarded to an
 * end-transition listener that is registered separately. Until that listener is set, taps have no
 * effect. The show and hide methods only toggle visibility between VISIBLE and GONE.
 */
package com.vivo.familycare.widget.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.RemoteViews

import androidx.appcompat.widget.AppCompatImageView

import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.AnimTransitionInterface

/**
 * This annotation lets the class be inflated from a RemoteViews layout.
 */
@RemoteViews.RemoteView
class TransitionImageView : AppCompatImageView, AnimTransitionInterface.StartAnimTransitionListener{
    /**
     * Nullable, and may be replaced or cleared at any time; the click handler reads it at tap
     * time, so the current listener receives the tap.
     */
    private var mEndAnimTransitionListener: AnimTransitionInterface.EndAnimTransitionListener? = null

    companion object {
        const val TAG="FCW.TransitionImageView"
    }

    private val mContext: Context

    /**
     * Every constructor ends in init, so the click forwarding is installed however the view is
     * created.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        init(mContext, null)
    }


    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        mContext = context
        init(mContext, attrs = attributeSet)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        mContext = context
        init(mContext, attrs = attributeSet)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The safe call makes a tap a no-op while no end listener is registered.
        setOnClickListener { mEndAnimTransitionListener?.onClick() }
    }
    override fun setBitmap(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }
    fun setEndAnimTransitionListener(listener: AnimTransitionInterface.EndAnimTransitionListener?) {
        mEndAnimTransitionListener = listener
    }
    override fun setVisible() {
        visibility = View.VISIBLE
    }

    override fun setVisibleGone() {
        // GONE also removes the view from layout, unlike INVISIBLE.
        visibility = View.GONE
    }

    override fun startAnimTransition(
        bitmap: Bitmap,
        index: Int,
        ids: IntArray,
        paths: List<String>
    ) {
        FCWLogUtil.d("FCW.FrameAnimImageView", "startAnimTransition");
        visibility = View.VISIBLE
        setImageBitmap(bitmap)
        // The "alpha" property is set through the view's setAlpha. The value drops to 0 on the
        // first frame, so the new bitmap fades in from fully transparent even if the view was
        // opaque.
        val Amover = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        //透明度属性
        Amover.duration = 500
        Amover.start()

        // The listener only logs when the fade ends. It starts no follow-up step and does not
        // notify the end listener.
        Amover.addListener(
            object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    FCWLogUtil.d("FCW.FrameAnimImageView", "startAnimTransition--end");
                }
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }
        )
    }
}
