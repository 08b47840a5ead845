/*
 * Sets categories INVISIBLE, keeping its layout space, when there are more than three columns, and
 * VISIBLE otherwise; returns early without a binding.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import android.view.View

internal fun ChannelsGridFragment.CategoriesVisibilityUpdater(columnCount: Int) {
        val drawerBinding = binding ?: return

        val viewVisibility =
            if (columnCount > 3) View.INVISIBLE else View.VISIBLE
        drawerBinding.categories.visibility = viewVisibility
    }
