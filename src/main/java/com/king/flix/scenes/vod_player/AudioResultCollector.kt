package com.king.flix.scenes.vod_player

import com.king.flix.utils.withMain

/**
 * saveAudioResult receives the fragment, so the call is wrapped in withMain rather than run on
 * the caller's dispatcher.
 */
suspend fun AudioResultCollector(model: VodPlayerViewModel, fragment: VodPlayerFragment, audioResult: String) = withMain {
    saveAudioResult(model, fragment, audioResult)
}
