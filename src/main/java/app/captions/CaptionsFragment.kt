/*
 * Shows a dialog with two leanback rows, one for audio tracks and one for text tracks, and reports
 * the picked track id back to the destination beneath it. bindView attaches the adapters.
 * launchRestartableJobs finds the player view model shared with the previous back stack entry,
 * either live TV or VOD as chosen by the "isLiveTv" argument, and streams its track lists into
 * those adapters. A click writes the track id into the previous entry's SavedStateHandle. Both
 * paths need a previous back stack entry, and the !! operators throw if there is none.
 */
package app.captions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.fragment.app.createViewModelLazy
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.navigation.fragment.findNavController
import args.DialogArgs
import com.king.flix.databinding.FragmentCaptionsBinding
import com.king.flix.scenes.live_tv.LiveTvViewModel
import com.king.flix.scenes.vod_player.VodPlayerViewModel
import com.king.flix.utils.BindingDialogFragment
import com.king.flix.utils.withMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CaptionsFragment :
    BindingDialogFragment<FragmentCaptionsBinding>(CaptionsBindingInflater) {

    /**
     * Each click stores the track id under "audio_result" in the previous entry's
     * SavedStateHandle, so the result outlives this dialog's dismissal.
     */
    val audioAdapter = ArrayObjectAdapter(
        TrackPresenter { track ->
            findNavController().previousBackStackEntry!!.savedStateHandle.set("audio_result", track.id)
        }
    )

    /**
     * Same pattern as the audio row, but under the "text_result" key.
     */
    val textAdapter = ArrayObjectAdapter(
        TrackPresenter { track ->
            findNavController().previousBackStackEntry!!.savedStateHandle.set("text_result", track.id)
        }
    )

    override fun bindView(binding: FragmentCaptionsBinding, dialog: ComponentDialog) {

        binding.apply {
            // Both rows use the same 16dp gap, converted to pixels.
            audioRv.setItemSpacing(dpToPx(16f))

            textRv.setItemSpacing(dpToPx(16f))

            // ItemBridgeAdapter lets the leanback presenters in each ArrayObjectAdapter drive a
            // RecyclerView.
            audioRv.adapter = ItemBridgeAdapter(audioAdapter)

            textRv.adapter = ItemBridgeAdapter(textAdapter)
        }
    }

    override fun launchRestartableJobs(scope: CoroutineScope) {
        val navController = findNavController()
        // The route of the destination under this dialog identifies the back stack entry whose
        // ViewModelStore holds the player's view model.
        val route = navController.previousBackStackEntry!!.destination.route!!
        val bundle = requireArguments()
        // The player's view model is scoped to the back stack entry of the previous destination
        val viewModel = when (DialogArgs.CaptionsArgs(bundle.getBoolean("isLiveTv")).isLiveTv) {
            true -> {
                // The lazy lookup is shared by the three lambdas, so getBackStackEntry runs once,
                // when the first of them reads it.
                val backStackEntry = lazy(BackStackEntryLookup(this, route))
                createViewModelLazy(
                    LiveTvViewModel::class,
                    { backStackEntry.value.viewModelStore },
                    { backStackEntry.value.defaultViewModelCreationExtras },
                    { backStackEntry.value.defaultViewModelProviderFactory }
                )
            }
            false -> {
                val backStackEntry = lazy(BackStackEntryLookup(this, route))
                createViewModelLazy(
                    VodPlayerViewModel::class,
                    { backStackEntry.value.viewModelStore },
                    { backStackEntry.value.defaultViewModelCreationExtras },
                    { backStackEntry.value.defaultViewModelProviderFactory }
                )
            }
        }.value

        // Collection runs on Dispatchers.Default, so adapter changes are handed to withMain.
        // With collectLatest, a newer track list cancels a pending update for an older one.
        scope.launch(Dispatchers.Default) {
            viewModel.tracks().textTracks.collectLatest { result ->
                withMain {
                    // Passing a DiffCallback makes setItems compute a diff, so only changed rows
                    // are rebound instead of the whole list.
                    textAdapter.setItems(result, TrackDiffCallback())
                }
            }
        }

        scope.launch(Dispatchers.Default) {
            viewModel.tracks().audioTracks.collectLatest { result ->
                withMain {
                    audioAdapter.setItems(result, TrackDiffCallback())
                }
            }
        }
    }


    /**
     * Handed to the base class so it can inflate the typed binding; it delegates to the generated
     * inflate method.
     */
    object CaptionsBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentCaptionsBinding> {

        override fun invoke(
            inflater: LayoutInflater, container: ViewGroup?, isAttachedToRoot: Boolean
        ): FragmentCaptionsBinding {
            return FragmentCaptionsBinding.inflate(inflater, container, isAttachedToRoot)
        }

    }
}
