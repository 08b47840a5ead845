/*
 * Wraps one ExoPlayer for the view model's lifetime and republishes its callbacks as state flows.
 * A listener installed at construction copies track changes, playback state and errors into those
 * flows. play() loads a URL and starts it, and tracks() derives audio and text track lists from
 * the latest Tracks. selectTrack() maps a Track id back to a group and index and sets an override
 * on the player. The player is released in onCleared, so nothing may use it after that point.
 */
package player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** One audio or text track of the current media. */
data class Track(val id: String, val label: String, val selected: Boolean)

/**
 * Both flows are derived from the same current Tracks value, one filtered to audio groups and one
 * to text groups.
 */
class PlayerTracks(val audioTracks: Flow<List<Track>>, val textTracks: Flow<List<Track>>)

/**
 * Owns the screen's player: what it plays, its tracks, state and errors.
 */
abstract class PlayerViewModel(app: Application) : AndroidViewModel(app) {
    val player: ExoPlayer = ExoPlayer.Builder(app).build()
    /**
     * Starts as Tracks.EMPTY, so both track lists are empty until the first onTracksChanged.
     */
    private val currentTracks = MutableStateFlow(Tracks.EMPTY)
    /**
     * Holds the latest error until play() clears it; null means there is no error.
     */
    val errors = MutableStateFlow<PlaybackException?>(null)
    /**
     * Mirrors the player's Player.STATE_* constant and starts at idle.
     */
    val playbackState = MutableStateFlow(Player.STATE_IDLE)

    init {
        player.addListener(object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                currentTracks.value = tracks
            }

            override fun onPlaybackStateChanged(state: Int) {
                playbackState.value = state
            }

            override fun onPlayerError(error: PlaybackException) {
                errors.value = error
            }
        })
    }

    fun play(url: String) {
        // Cleared before loading, so observers don't show the previous media's failure for the new
        // one.
        errors.value = null
        player.setMediaItem(MediaItem.fromUri(url))
        // prepare() must follow setMediaItem() to start loading. playWhenReady makes playback
        // start once enough is buffered.
        player.prepare()
        player.playWhenReady = true
    }

    fun tracks() = PlayerTracks(
        currentTracks.map { list(it, C.TRACK_TYPE_AUDIO) },
        currentTracks.map { list(it, C.TRACK_TYPE_TEXT) }
    )

    /**
     * groupIndex counts all groups before the type filter, so the ids built here match the indices
     * selectTrack sees. The label falls back from the format's label, to its language, to the
     * track's 1-based position in its group, so an unlabeled third track is named 3.
     */
    private fun list(tracks: Tracks, type: Int): List<Track> = tracks.groups.withIndex()
        .filter { it.value.type == type }
        .flatMap { (groupIndex, group) ->
            (0 until group.length).map { index ->
                val format = group.getTrackFormat(index)
                Track(trackId(group, groupIndex, index), format.label ?: format.language ?: "${index + 1}", group.isTrackSelected(index))
            }
        }

    /**
     * Uses the format's own id if it has one. Otherwise the id is "groupIndex:index", such as 1:0
     * for the first track of the second group.
     */
    private fun trackId(group: Tracks.Group, groupIndex: Int, index: Int) = group.getTrackFormat(index).id ?: "$groupIndex:$index"

    /** Switches the audio or text track to the one with [id]. */
    fun selectTrack(id: String) {
        // Searches the player's current tracks rather than the flow, and skips any group that has
        // no track with this id.
        player.currentTracks.groups.forEachIndexed { groupIndex, group ->
            val index = (0 until group.length).firstOrNull { trackId(group, groupIndex, it) == id } ?: return@forEachIndexed
            // Re-enables the track type in case it was disabled, then replaces any override for
            // that type with this single track.
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(group.type, false)
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
                .build()
            // Stops after the first match; an id that matches no track changes nothing.
            return
        }
    }

    /**
     * The player cannot be used after release.
     */
    override fun onCleared() {
        player.release()
    }
}
