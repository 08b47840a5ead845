/*
 * Runs OffsetCalculator for each offset, and collectLatest cancels an unfinished run when a newer
 * offset arrives.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import kotlinx.coroutines.flow.collectLatest

internal suspend fun ChannelsGridFragment.OffsetCollector(height: Int) {
    offsetFlow.collectLatest { offset ->
        OffsetCalculator(height, offset)
    }
}
