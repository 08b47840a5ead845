/*
 * Shows a settings dialog whose title, subtitle and icon follow flows from a SettingsViewModel
 * shared with the hosting activity. A child navigation fragment is added to the dialog in onResume
 * and removed in onPause. The one instance built in onCreate is reused across those cycles and
 * dropped in onDestroy. Key events on the dialog go to a SettingsKeyListener.
 */
package com.king.flix.scenes.settings

import android.app.Dialog
import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.fragment.app.activityViewModels
import com.king.flix.R
import com.king.flix.databinding.FragmentSettingsBinding
import com.king.flix.utils.BindingDialogFragment
import com.king.flix.utils.withMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.Category
import models.Playlist
import settings.SettingsKeyListener
import settings.SettingsViewModel

class SettingsFragment :
    BindingDialogFragment<FragmentSettingsBinding>(FragmentSettingsBinding::inflate) {
    private val viewModel: SettingsViewModel by activityViewModels()
    private var navFragment: NavFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, so every pause and resume removes and re-adds this
        // same object.
        navFragment = NavFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        navFragment = null
    }

    // The navigation fragment is only attached while this dialog is resumed.
    override fun onPause() {
        val navFragment = navFragment ?: return
        if (navFragment.isAdded) {
            childFragmentManager.beginTransaction()
                .remove(navFragment)
                .commit()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val navFragment = navFragment ?: return
        // The guard keeps the same instance from being added twice, which FragmentManager rejects
        // with an exception.
        if (!navFragment.isAdded) {
            childFragmentManager.beginTransaction()
                .add(R.id.navigationFragment, navFragment)
                .commit()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener is given this fragment, so key handling can act on the dialog that owns it.
        dialog.setOnKeyListener(SettingsKeyListener(this))
        return dialog
    }

    override fun FragmentSettingsBinding.onBindingCreated(
        dialog: ComponentDialog
    ) {
        // A TextView only runs a marquee while it is selected.
        subtitleText.isSelected = true
    }

    override fun launchRestartableJobs(scope: CoroutineScope) {
        // Copied to a local so the three coroutines capture the resolved ViewModel rather than the
        // delegate.
        val viewModel = viewModel
        // Each flow is collected off the main thread and each value is applied inside withMain;
        // the safe calls skip the update once binding is null.
        scope.launch(Dispatchers.Default) {
            viewModel.title.collect {
                withMain {
                    binding?.titleText?.text = it
                }
            }
        }

        scope.launch(Dispatchers.Default) {
            viewModel.subtitle.collect {
                withMain {
                    binding?.subtitleText?.text = it
                }
            }
        }

        scope.launch(Dispatchers.Default) {
            viewModel.iconRes.collect {
                withMain {
                    binding?.iconImage?.setImageResource(it)
                }
            }
        }
    }

    sealed class Endpoints {
        class PlaylistEndpoints : Endpoints() {
            companion object {
                /**
                 * The path is built from the playlist id and the type's string form, and always
                 * ends with a slash.
                 */
                fun playlistCategoriesPath(playlist: Playlist, type: Category.CategoryType): String =
                    "/playlist/${playlist.id}/categories/${type}/"
            }
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
