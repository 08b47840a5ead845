/*
 * Wraps a downstream collector so that each channel list passes a display-settings check before it
 * is forwarded. The settings Lazy is read on each emission, not when the wrapper is built, so the
 * first list triggers its initialization.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import formatting.compactLabel
import items.ChannelListItem
import kotlinx.coroutines.flow.FlowCollector
import preferences.DisplaySettings

internal fun ChannelsGridFragment.ChannelListMapper(
        downstream: FlowCollector<List<ChannelListItem>>,
        settings: Lazy<DisplaySettings>
    ): FlowCollector<List<ChannelListItem>> =
        FlowCollector { channels ->

            val displaySettings = settings.value

            // In compact mode every channel's label is rewritten before the list is passed on
            val finalList =
                if (displaySettings.display.compactItems)
                    // Each item and its channel are copied with only the label changed, and
                    // compactLabel is called with true; the incoming list is not modified.
                    channels.map { item ->
                        item.copy(channel = item.channel.copy(label = compactLabel(item.channel.label, true)))
                    }
                else
                    channels

            downstream.emit(finalList)
        }
