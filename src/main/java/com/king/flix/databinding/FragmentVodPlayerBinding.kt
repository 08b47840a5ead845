/*
 * Binds the on-demand player layout: the player view, playback slider, control row, and the name,
 * group, quality and episode labels.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.king.flix.R
import com.king.flix.scenes.vod_player.PlaybackSlider

/** View binding of R.layout.fragment_vod_player. */
class FragmentVodPlayerBinding(
    override val root: View,
    val playerView: StyledPlayerView,
    val slider: PlaybackSlider,
    val controls: LinearLayout,
    val name: TextView,
    val group: TextView,
    val qualities: TextView,
    val episodes: TextView
) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentVodPlayerBinding {
            // Seven views are looked up by id under the root. Any of them missing throws at
            // inflation, so the fields can be non-null.
            val root = inflateRoot(inflater, R.layout.fragment_vod_player, parent, attachToParent)
            return FragmentVodPlayerBinding(root, root.findViewById(R.id.playerView)!!, root.findViewById(R.id.slider)!!, root.findViewById(R.id.controls)!!, root.findViewById(R.id.name)!!, root.findViewById(R.id.group)!!, root.findViewById(R.id.qualities)!!, root.findViewById(R.id.episodes)!!)
        }
    }
}
