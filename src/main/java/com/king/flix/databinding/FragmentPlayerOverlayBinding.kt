/*
 * Binds the live player layout to its one player view, which the fragment attaches the view
 * model's player to.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.king.flix.R

/** View binding of R.layout.fragment_player_overlay. */
class FragmentPlayerOverlayBinding(
    override val root: View,
    val playerView: StyledPlayerView
) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPlayerOverlayBinding {
            // Inflation fails with an exception if the layout has no playerView id.
            val root = inflateRoot(inflater, R.layout.fragment_player_overlay, parent, attachToParent)
            return FragmentPlayerOverlayBinding(root, root.findViewById(R.id.playerView)!!)
        }
    }
}
