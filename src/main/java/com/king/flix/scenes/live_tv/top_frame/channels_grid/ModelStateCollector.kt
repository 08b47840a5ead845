/*
 * Re-emits every value of model.state into modelState and suspends until model.state completes.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.scenes.live_tv.LiveTvViewModel
import kotlinx.coroutines.flow.emitAll

internal suspend fun ChannelsGridFragment.ModelStateCollector(model: LiveTvViewModel) {
        modelState.emitAll(model.state)
    }
