/*
 * Passes the items to the adapter with stableDiffCallback while the channel list has focus, and
 * with diffCallback otherwise, including when there is no binding.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.stableDiffCallback
import items.ChannelListItem

internal fun ChannelsGridFragment.FocusedListApplier(items: List<ChannelListItem>) {
        val hasFocus = binding?.channelList?.hasFocus() == true
        adapter.setItems(
            items,
            if (hasFocus) stableDiffCallback else diffCallback
        )
    }
