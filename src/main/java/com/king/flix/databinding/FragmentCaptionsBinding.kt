/*
 * Binds the captions layout to its two horizontal grids, one for audio tracks and one for text
 * tracks.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.HorizontalGridView
import com.king.flix.R

/** View binding of R.layout.fragment_captions. */
class FragmentCaptionsBinding(
    override val root: View,
    val audioRv: HorizontalGridView,
    val textRv: HorizontalGridView
) : ViewBinding {
    companion object {
        /**
         * Both grids must be present in the layout. A missing one throws right away from the !!.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCaptionsBinding {
            val root = inflateRoot(inflater, R.layout.fragment_captions, parent, attachToParent)
            return FragmentCaptionsBinding(root, root.findViewById(R.id.audioRv)!!, root.findViewById(R.id.textRv)!!)
        }
    }
}
