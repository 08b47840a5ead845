/*
 * Holds live TV state on top of the shared player view model. It offers the catalog's channels as
 * list items, remembers the last selected channel, and broadcasts each selection to the screen
 * that opens the player.
 */
package com.king.flix.scenes.live_tv

import android.app.Application
import catalog.Catalog
import catalog.Channel
import di.injection
import items.ChannelListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.kodein.di.direct
import org.kodein.di.instance
import player.PlayerViewModel

class LiveTvViewModel(app: Application) : PlayerViewModel(app) {
    /** The catalog's live channels. */
    val state: Flow<List<ChannelListItem>> = injection.di.direct.instance<Catalog>().content
        .filterNotNull()
        .map { content -> content.channels.map(::ChannelListItem) }

    /**
     * Null until the first selection. The top-action row shows the channel held here.
     */
    val selectedChannel = MutableStateFlow<Channel?>(null)

    /** Each selection, for the screen that opens the live player. */
    val selections = MutableSharedFlow<Channel>()

    /**
     * Sets the state before emitting, so collectors of selectedChannel see it first. With no
     * buffer, emit suspends until every current subscriber has received the channel, and with none
     * it is dropped.
     */
    suspend fun selectChannel(channel: Channel) {
        selectedChannel.value = channel
        selections.emit(channel)
    }
}
