package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withDefaultContext
import com.king.flix.utils.withMainContext
import items.ChannelListItem

internal suspend fun ChannelsGridFragment.ChannelListCollector(items: List<ChannelListItem>) {

        // Every new list waits 500 ms before the adapter receives it.
        withDefaultContext {
            DelayedRefresh()
        }

        withMainContext {
            FocusedListApplier(items)
        }
    }
