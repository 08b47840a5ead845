/*
 * Suspends the caller for 500 milliseconds and has no other effect.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import kotlinx.coroutines.delay

internal suspend fun ChannelsGridFragment.DelayedRefresh() {
    delay(500)
}
