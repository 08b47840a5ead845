/*
 * Looks up the Movie or Series named by the "type" and "vodId" arguments in the catalog, publishes
 * it in vod, and drives the details model, the text views and the player from there. The fragment
 * outlives its views, so vod and the view models keep their state when the view is recreated,
 * while the binding is replaced each time. Collectors run only while the view is started. The
 * captions key opens the captions dialog and collects the audio and text tracks that the dialog
 * leaves on this screen's back stack entry.
 */
package com.king.flix.scenes.vod_player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.fragment.findNavController
import catalog.Catalog
import catalog.Movie
import catalog.Series
import catalog.VodItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.king.flix.R
import com.king.flix.databinding.FragmentVodPlayerBinding
import com.king.flix.scenes.vod_details.VodDetailsViewModel
import com.king.flix.utils.openCaptions
import core.Logger
import di.injection
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import model.Content
import org.kodein.di.direct
import org.kodein.di.instance
import repository.VodDetails
import seasons.Episode
import seasons.loadSeasons
import state.ListState

/**
 * The VOD screen: the item's details, qualities and episodes, and its playback. The player's view
 * model lives in this destination's back stack entry, where the captions dialog finds it.
 */
class VodPlayerFragment : Fragment(), View.OnKeyListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; null whenever no view exists.
     */
    var binding: FragmentVodPlayerBinding? = null
    /**
     * First read in onViewCreated, when the current back stack entry is this screen's own, and
     * kept from then on.
     */
    private val entry by lazy { findNavController().currentBackStackEntry!! }
    val playerModel: VodPlayerViewModel by viewModels({ entry })
    /**
     * Null until the lookup in onViewCreated finishes; then either a success with the item or a
     * failure naming the type and id that matched nothing.
     */
    private val vod = MutableStateFlow<Result<VodItem>?>(null)
    private val detailsModel: VodDetailsViewModel by viewModels {
        // The details model watches vod and a second flow that carries the item only when it is a
        // Series, and null otherwise.
        viewModelFactory { initializer { VodDetailsViewModel(vod, vod.map { it?.getOrNull() as? Series }) } }
    }
    /**
     * Built on first access, which needs the fragment attached to a context.
     */
    val errorDialog: Lazy<AlertDialog> = lazy {
        MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Material3).setPositiveButton(R.string.ok, null).create()
    }
    /**
     * The collectors for the latest captions dialog; replaced each time the dialog opens.
     */
    private var captionsJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentVodPlayerBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        binding.playerView.player = playerModel.player
        val arguments = requireArguments()
        @Suppress("DEPRECATION") val type = arguments.getSerializable("type") as Content.Type
        val vodId = arguments.getLong("vodId")
        viewLifecycleOwner.lifecycleScope.launch {
            // vod lives on the fragment, so after the view is recreated the lookup and the
            // playback start are not repeated.
            if (vod.value != null) return@launch
            val content = injection.di.direct.instance<Catalog>().loaded()
            val item = when (type) {
                Content.Type.Movies -> content.movies.firstOrNull { it.id == vodId }
                // A series matches by its own id or by the id of any of its episodes, so vodId may
                // name an episode.
                Content.Type.Series -> content.series.firstOrNull { series -> series.id == vodId || series.episodes.any { it.id == vodId } }
            }
            vod.value = item?.let { Result.success(it) } ?: Result.failure(NoSuchElementException("No such item: $type $vodId"))
            // With no item, the details model gets an empty flow rather than details.
            detailsModel.refresh(item?.let { flowOf(VodDetails(it.name, it.group, it.logo)) } ?: emptyFlow())
            // The player lives in the back-stack-scoped view model; if it already holds a media
            // item, playback is left as it is rather than restarted.
            if (item != null && arguments.getBoolean("withPlayback") && playerModel.player.currentMediaItem == null) {
                playerModel.start(type, vodId, streamUrl(item, vodId))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each child collector is cancelled when the view stops and launched again when it
            // starts.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    vod.collect { result ->
                        val item = result?.getOrNull()
                        binding.name.text = item?.name
                        binding.group.text = item?.group
                        ViewVisibilityUpdater(this@VodPlayerFragment, item)
                    }
                }
                launch {
                    detailsModel.otherQualities.collect { qualities ->
                        binding.qualities.text = qualities?.joinToString("\n") { "${it.name} (${it.group})" }
                    }
                }
                launch {
                    detailsModel.episodes.collect { state ->
                        binding.episodes.text = if (state == ListState.Loading) getString(R.string.loading) else episodesText(state as Array<*>)
                    }
                }
                launch { PlaybackPositionCollector(playerModel, this@VodPlayerFragment) }
                ErrorFlowCollector(playerModel, this@VodPlayerFragment)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player outlives this view, so it is detached here before the binding is dropped.
        binding?.playerView?.player = null
        binding = null
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the captions key is consumed; both its down and up events return true, but only the
        // down event opens the dialog.
        if (keyCode != KeyEvent.KEYCODE_CAPTIONS) return false
        if (event.action == KeyEvent.ACTION_DOWN) {
            // false marks this as the VOD screen rather than live TV.
            val entry = openCaptions(this, keyCode, false)
            // Cancelling the previous job keeps a single set of dialog collectors, however often
            // the key is pressed.
            captionsJob?.cancel()
            captionsJob = viewLifecycleOwner.lifecycleScope.launch {
                launch { AudioResultFlow(this@VodPlayerFragment).collect { AudioResultCollector(playerModel, this@VodPlayerFragment, it) } }
                // Text track picks arrive through the saved state key "text_result"; the initial
                // null is skipped.
                entry.savedStateHandle.getStateFlow<String?>("text_result", null).filterNotNull().collect { playerModel.selectTrack(it) }
            }
        }
        return true
    }

    /**
     * For a series, the episode matching vodId wins; otherwise the url comes from the first
     * element of the second component that loadSeasons returns.
     */
    private fun streamUrl(item: VodItem, vodId: Long) = when (item) {
        is Movie -> item.url
        is Series -> (item.episodes.firstOrNull { it.id == vodId } ?: loadSeasons(item).second.first()).url
    }

    /** "S1E2 Name" a line, from the seasons and episodes that the details model emits. */
    private fun episodesText(state: Array<*>): String =
        ((state[0] as Pair<*, *>).second as List<*>).filterIsInstance<Episode>().joinToString("\n") { "S${it.season}E${it.number} ${it.name}" }
}

/** Switches the player to the audio track picked in the captions dialog. */
fun saveAudioResult(model: VodPlayerViewModel, fragment: VodPlayerFragment, audioResult: String) {
    // Also logs the pick with the vodId argument; requireArguments throws when the fragment has no
    // arguments.
    model.selectTrack(audioResult)
    Logger.log(message = "Audio track $audioResult picked on ${fragment.requireArguments().getLong("vodId")}")
}
