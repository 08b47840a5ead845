/*
 * Binds the live TV grid layout: the channel grid, the categories drawer and its text, the profile
 * list, a divider and the top-action row. All are found by id when inflated.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import com.king.flix.R
import com.king.flix.scenes.vod_list.CategoriesBackgroundView

/** View binding of R.layout.fragment_channels_grid. */
class FragmentChannelsGridBinding(
    override val root: View,
    val channelList: VerticalGridView,
    val categories: CategoriesBackgroundView,
    val categoryNames: TextView,
    val profiles: TextView,
    val divider: View,
    val topActions: HorizontalGridView
) : ViewBinding {
    companion object {
        /**
         * Every view is looked up once here. The root is attached to the parent only when asked,
         * and any missing id throws at once.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentChannelsGridBinding {
            val root = inflateRoot(inflater, R.layout.fragment_channels_grid, parent, attachToParent)
            return FragmentChannelsGridBinding(root, root.findViewById(R.id.channelList)!!, root.findViewById(R.id.categories)!!, root.findViewById(R.id.categoryNames)!!, root.findViewById(R.id.profiles)!!, root.findViewById(R.id.divider)!!, root.findViewById(R.id.topActions)!!)
        }
    }
}
