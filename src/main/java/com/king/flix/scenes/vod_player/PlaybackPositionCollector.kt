package com.king.flix.scenes.vod_player

import com.king.flix.utils.withMain
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import core.Logger

// This collects the flow output from the ViewModel
suspend fun PlaybackPositionCollector(model: VodPlayerViewModel, fragment: VodPlayerFragment) = combine(model.playback.positions, model.playback.durations) { positionValue, durationValue ->
    // In case there will be some messing calculations going on, any error will be caught and the slider will simply be at its origin
    try {
        positionValue.toFloat() / durationValue
    } catch (e: Throwable) {
        Logger.log(message = "A try catch failed ", throwable = e)
        0f
    }
}.collectLatest {
    // collectLatest drops a pending slider update once a newer value arrives.
    withMain {
        fragment.binding?.slider?.setExternalValue(it)
    }
}
