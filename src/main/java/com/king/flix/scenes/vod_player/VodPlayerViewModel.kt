/*
 * Extends the shared player view model with a position feed that samples the player twice a second
 * and stores each new position for the current item, plus a feed of the known duration. start must
 * run before any position is stored, since item stays null until then.
 */
package com.king.flix.scenes.vod_player

import android.app.Application
import di.injection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import model.Content
import org.kodein.di.direct
import org.kodein.di.instance
import player.PlayerViewModel
import preferences.AppPreferences

class VodPlayerViewModel(app: Application) : PlayerViewModel(app) {
    /**
     * positions is a cold flow, so each collector runs its own sampling loop and its own saving.
     */
    class Playback(val positions: Flow<Long>, val durations: Flow<Long>)

    private val preferences: AppPreferences = injection.di.direct.instance()
    private var item: Pair<Content.Type, Long>? = null

    /** Position and duration in ms; the position reached is stored for the playback upload. */
    val playback = Playback(
        flow {
            // Ends only when the collecting coroutine is cancelled.
            while (true) {
                // flowOn(Dispatchers.Main) makes these player reads run on the main thread
                // whatever the collector's dispatcher. distinctUntilChanged then drops repeats, so
                // a paused player stores nothing new.
                emit(player.currentPosition)
                delay(500)
            }
        }.flowOn(Dispatchers.Main).distinctUntilChanged().onEach { position ->
            item?.let { (type, id) -> if (position > 0) preferences.savePlayback(type, id, position) }
        },
        playbackState.map { player.duration }.filter { it > 0 }.distinctUntilChanged()
    )

    fun start(type: Content.Type, id: Long, url: String) {
        // Set before play, so the first positions of this url are stored under its type and id.
        item = type to id
        play(url)
    }
}
