package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withMain

/**
 * A height of 1000 with offset 200 gives 400, applied inside withMain.
 */
internal suspend fun ChannelsGridFragment.OffsetCalculator(
        height: Int,
        offset: Float
    ) {
        // Half of the space left over once the emitted offset is taken from the height
        val scrollOffset = (height - offset) / 2F
        withMain {
            applyScrollOffset(scrollOffset)
        }
    }
