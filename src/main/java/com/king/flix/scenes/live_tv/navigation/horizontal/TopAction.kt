/*
 * Closed set of items in the live TV top row: a channel, search or settings.
 */
package com.king.flix.scenes.live_tv.navigation.horizontal

import catalog.Channel

sealed class TopAction {
    data class ChannelItem(val channel: Channel) : TopAction()
    object Search : TopAction()
    object Settings : TopAction()
}
