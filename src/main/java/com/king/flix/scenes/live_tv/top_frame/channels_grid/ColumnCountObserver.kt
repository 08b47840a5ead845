package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withMainContext

/**
 * Runs the updater inside withMainContext because it changes view visibility.
 */
internal suspend fun ChannelsGridFragment.ColumnCountObserver(columnCount: Int) =
    withMainContext { CategoriesVisibilityUpdater(columnCount) }
