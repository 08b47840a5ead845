package com.king.flix.scenes.vod_player

import com.king.flix.utils.onMainThread

/**
 * saveAudioResult receives the fragment, so the call is wrapped in onMainThread rather than run on
 * the caller's dispatcher.
 */
suspend fun AudioResultCollector(model: VodPlayerViewModel, fragment: VodPlayerFragment, audioResult: String) = onMainThread {
    saveAudioResult(model, fragment, audioResult)
}
