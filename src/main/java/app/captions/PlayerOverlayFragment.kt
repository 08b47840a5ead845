/*
 * Plays one live channel full screen and handles the captions key. The view model is scoped to
 * this destination's back stack entry, so the player outlives a recreated view and the captions
 * dialog can reach the same instance; the view only attaches to that player. On view creation, the
 * channel named by the "channelId" argument is looked up in the catalog and started. Readiness and
 * errors become posted DeferredActionRunnable calls. The captions key opens the dialog and
 * forwards each audio or text track it reports back to the view model.
 */
package app.captions

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import catalog.Catalog
import com.google.android.exoplayer2.Player
import com.king.flix.databinding.FragmentPlayerOverlayBinding
import com.king.flix.scenes.live_tv.LiveTvViewModel
import com.king.flix.utils.openCaptions
import di.injection
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Full-screen live playback of a channel. Its view model lives in this destination's back stack
 * entry, where the captions dialog finds it.
 */
class PlayerOverlayFragment : Fragment(), View.OnKeyListener {
    var binding: FragmentPlayerOverlayBinding? = null
    /**
     * Resolved on first use, which happens in onViewCreated through viewModel, so this fragment
     * must then be the nav controller's current destination or the !! throws.
     */
    private val entry by lazy { findNavController().currentBackStackEntry!! }
    val viewModel: LiveTvViewModel by viewModels({ entry })
    private var captionsJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentPlayerOverlayBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        binding.playerView.player = viewModel.player
        val channelId = requireArguments().getLong("channelId")
        val catalog: Catalog = injection.di.direct.instance()
        viewLifecycleOwner.lifecycleScope.launch {
            // Starts playback only when the player has nothing loaded, so a recreated view keeps
            // the running stream. loaded() suspends until the playlist has been read, and an id
            // missing from the catalog plays nothing.
            if (viewModel.player.currentMediaItem == null) {
                catalog.loaded().channels.firstOrNull { it.id == channelId }?.let { viewModel.play(it.url) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors run only while the view is at least started and restart after each
            // stop. The errors collection runs in the block itself, after the state collector has
            // been launched beside it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.playbackState.collect {
                        if (it == Player.STATE_READY) view.post(DeferredActionRunnable(0, this@PlayerOverlayFragment, true))
                    }
                }
                viewModel.errors.filterNotNull().collect {
                    view.post(DeferredActionRunnable(0, this@PlayerOverlayFragment, false))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the player, which lives on in the view model, from the destroyed view before
        // the binding is dropped.
        binding?.playerView?.player = null
        binding = null
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Other keys fall through to the default handling. The captions key's up event is also
        // consumed by the final return.
        if (keyCode != KeyEvent.KEYCODE_CAPTIONS) return false
        if (event.action == KeyEvent.ACTION_DOWN) {
            val entry = openCaptions(this, keyCode, true)
            // Cancels the previous result collector, so repeated presses never leave two
            // collectors forwarding the same results.
            captionsJob?.cancel()
            captionsJob = viewLifecycleOwner.lifecycleScope.launch {
                // Whichever result key the dialog sets on the returned entry is passed to
                // selectTrack. The initial nulls of both state flows are dropped.
                merge(
                    entry.savedStateHandle.getStateFlow<String?>("audio_result", null),
                    entry.savedStateHandle.getStateFlow<String?>("text_result", null)
                ).filterNotNull().collect { viewModel.selectTrack(it) }
            }
        }
        return true
    }
}
