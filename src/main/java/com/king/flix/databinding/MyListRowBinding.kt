/*
 * Binds one row of the list screen to its horizontal item grid, its content container and its
 * title.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import com.king.flix.R

/** View binding of R.layout.my_list_row. */
class MyListRowBinding(
    override val root: View,
    val rowGrid: HorizontalGridView,
    val rowContent: LinearLayout,
    val rowTitle: TextView
) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MyListRowBinding {
            // Lookups happen once per inflated row. A layout lacking any of the three ids makes
            // the !! throw.
            val root = inflateRoot(inflater, R.layout.my_list_row, parent, attachToParent)
            return MyListRowBinding(root, root.findViewById(R.id.rowGrid)!!, root.findViewById(R.id.rowContent)!!, root.findViewById(R.id.rowTitle)!!)
        }
    }
}
