/*
 * Binds the list screen's layout to its single vertical grid of rows.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.VerticalGridView
import com.king.flix.R

/** View binding of R.layout.fragment_my_list. */
class FragmentMyListBinding(
    override val root: View,
    val rows: VerticalGridView
) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMyListBinding {
            // The rows grid must exist under the inflated root, or the !! throws.
            val root = inflateRoot(inflater, R.layout.fragment_my_list, parent, attachToParent)
            return FragmentMyListBinding(root, root.findViewById(R.id.rows)!!)
        }
    }
}
