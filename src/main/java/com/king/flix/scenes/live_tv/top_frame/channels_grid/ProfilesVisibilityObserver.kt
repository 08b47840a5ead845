package com.king.flix.scenes.live_tv.top_frame.channels_grid

import com.king.flix.utils.withMainContext

/**
 * Like ColumnCountObserver, but profiles and divider are updated as well.
 */
internal suspend fun ChannelsGridFragment.ProfilesVisibilityObserver(columnCount: Int) =
    withMainContext { ProfilesDividerUpdater(columnCount) }
