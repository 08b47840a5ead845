/*
 * Suspends in DelayedRefresh on Dispatchers.Default, then applies the list through
 * FocusedListApplier inside withMain, so the caller waits for both steps.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withMain
import items.ChannelListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChannelsGridFragment.ChannelListCollector(items: List<ChannelListItem>) {

        withContext(Dispatchers.Default) {
            DelayedRefresh()
        }

        withMain {
            FocusedListApplier(items)
        }
    }
