package com.vivo.familycare.widget

import android.graphics.Bitmap

/**
 * The two sides of a status animation's hand-over: FrameAnimImageView starts the transition on the overlay
 * (TransitionImageView), and the overlay hands clicks and the end back.
 */
interface AnimTransitionInterface {

    interface StartAnimTransitionListener {
        fun startAnimTransition(bitmap: Bitmap, index: Int, ids: IntArray, paths: List<String>)

        fun setBitmap(bitmap: Bitmap)

        fun setVisible()

        fun setVisibleGone()
    }

    interface EndAnimTransitionListener {
        fun endAnimTransition(type: Int, drawableIds: IntArray, files: List<String>)

        fun onClick()
    }
}
