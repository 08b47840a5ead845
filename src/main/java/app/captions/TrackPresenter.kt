/*
 * Shows each track as a focusable text row in the captions dialog, marks the selected one and
 * reports clicks to the caller. The diff callback lets an adapter tell the same track by id from
 * changed content.
 */
package app.captions

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.Presenter
import player.Track

/** A track's row in the captions dialog; a click hands the track to [onPick]. */
class TrackPresenter(private val onPick: (Track) -> Unit) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(TextView(parent.context).apply {
        isFocusable = true
        isClickable = true
        setPadding(24, 12, 24, 12)
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Every item bound here must be a Track, or the cast throws.
        val track = item as Track
        (viewHolder.view as TextView).apply {
            text = track.label
            isSelected = track.selected
            setOnClickListener { onPick(track) }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        // Clears the click listener, so a recycled view never reports the track it showed before.
        viewHolder.view.setOnClickListener(null)
    }
}

class TrackDiffCallback : DiffCallback<Track>() {
    /**
     * Two tracks are the same row when their ids match, and unchanged when they are equal.
     */
    override fun areItemsTheSame(oldItem: Track, newItem: Track) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Track, newItem: Track) = oldItem == newItem
}
