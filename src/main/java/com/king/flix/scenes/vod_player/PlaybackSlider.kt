/*
 * A horizontal progress bar whose position is set only through setExternalValue, which keeps the
 * exact fraction in value and a rounded thousandth in progress.
 */
package com.king.flix.scenes.vod_player

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import kotlin.math.roundToInt

/** The VOD screen's position bar, moved from outside with a fraction from 0 to 1. */
class PlaybackSlider(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    var value = 0f
        private set

    init {
        max = 1000
    }

    fun setExternalValue(value: Float) {
        this.value = value
        // With max 1000, 0.4567 becomes progress 457; ProgressBar clamps results outside 0 to
        // 1000.
        progress = (value * max).roundToInt()
    }
}
