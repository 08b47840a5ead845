/*
 * Runs ProfilesDividerUpdater inside withMain because it changes view visibility.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withMain

internal suspend fun ChannelsGridFragment.ProfilesVisibilityObserver(columnCount: Int) =
    withMain { ProfilesDividerUpdater(columnCount) }
