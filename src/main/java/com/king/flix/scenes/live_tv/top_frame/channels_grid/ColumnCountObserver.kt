package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withMain

/**
 * Runs the updater inside withMain because it changes view visibility.
 */
internal suspend fun ChannelsGridFragment.ColumnCountObserver(columnCount: Int) =
    withMain { CategoriesVisibilityUpdater(columnCount) }
