/*
 * Rebuilds the vertical fade mask of a CategoriesBackgroundView each time its layout changes. It
 * sets a new gradient shader on the view's maskPaint and invalidates the view, so the next draw
 * uses that shader.
 */
package com.king.flix.scenes.vod_list

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View

/**
 * Sizes the view's mask to the view on each layout change: opaque in the middle, fading out over
 * the top and bottom edges.
 */
class CategoriesLayoutChangeListener(private val view: CategoriesBackgroundView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val height = (bottom - top).toFloat()
        // A zero or negative height leaves the previous shader in place.
        if (height <= 0f) return
        // With a height of 400 px and FADE_FRACTION 0.1: transparent at 0, black from 40 to 360,
        // transparent at 400; CLAMP keeps the end colours past either end.
        view.maskPaint.shader = LinearGradient(
            0f, 0f, 0f, height,
            intArrayOf(Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT),
            floatArrayOf(0f, FADE_FRACTION, 1f - FADE_FRACTION, 1f),
            Shader.TileMode.CLAMP
        )
        view.invalidate()
    }

    companion object {
        const val FADE_FRACTION = 0.1f
    }
}
