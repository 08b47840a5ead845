/*
 * Gives profiles, categories and divider the same visibility, INVISIBLE above three columns and
 * VISIBLE at three or fewer, so a count of 4 hides all three; does nothing without a binding.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import android.view.View

internal fun ChannelsGridFragment.ProfilesDividerUpdater(columnCount: Int) {
        val drawerBinding = binding ?: return

        drawerBinding.profiles.visibility =
            if (columnCount > 3) View.INVISIBLE else View.VISIBLE
        drawerBinding.categories.visibility =
            if (columnCount > 3) View.INVISIBLE else View.VISIBLE
        drawerBinding.divider.visibility =
            if (columnCount <= 3) View.VISIBLE else View.INVISIBLE
    }
