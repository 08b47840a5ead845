/*
 * Shows one entry of a horizontal top bar (a channel, Search or Settings) and keeps the view in
 * step with state flows. bind writes the item into selectedState. While the lifecycle is RESUMED,
 * collectors on a background dispatcher switch to the main thread through withMain and update the
 * icon, texts, selected flag and card colour. isSelected compares this entry with the
 * selectedAction flow passed in. A click on a channel entry hands that channel to LiveTvViewModel.
 */
package com.king.flix.scenes.live_tv.navigation.horizontal

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.king.flix.R
import com.king.flix.scenes.live_tv.LiveTvViewModel
import com.king.flix.utils.BindingViewHolder
import com.king.flix.utils.channelColor
import com.king.flix.utils.channelName
import com.king.flix.utils.withMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import com.king.flix.databinding.TopActionBinding

class TopActionViewHolder(
    selectedAction: Flow<TopAction?>,
    binding: TopActionBinding
) : BindingViewHolder<TopAction, TopActionBinding>(binding) {
    /**
     * Flow emitting the current action to display
     */
    val selectedState = MutableStateFlow<TopAction?>(null)

    /**
     * Flow emitting the focused state of this action
     */
    val focusedState = MutableStateFlow(false)

    /**
     * Flow emitting whether this action is the selected one
     */
    val isSelected =
        combine(selectedState, selectedAction) { currentAction, selectedAction ->
            currentAction == selectedAction
        }

    init {
        /*
          Set listeners
         */
        with(binding.root) {
            // Mirrors view focus into focusedState, which stays false until the view first gains
            // focus.
            setOnFocusChangeListener { _, hasFocus ->
                focusedState.value = hasFocus
            }
            setOnClickListener {
                // Select the channel of a channel action
                val action = selectedState.value
                // Clicks on Search, on Settings or before any bind do nothing here.
                if (action is TopAction.ChannelItem) {
                    // The view's context must be a ComponentActivity for this cast to succeed; the
                    // view model is shared at activity scope.
                    val viewModel by (context as ComponentActivity).viewModels<LiveTvViewModel>()
                    lifecycleScope.launch {
                        viewModel.selectChannel(action.channel)
                    }
                }
            }
        }

        /**
         * Flow emitting the card color associated to the action
         */
        val cardColor = combine(selectedState, isSelected) { action, selected ->
            if (selected && action is TopAction.ChannelItem) {
                // Only a selected channel gets a colour; every other case yields null, which the
                // card binding turns into 0.
                action.channel.channelColor.toInt()
            } else null
        }

        lifecycleScope.launch {
            // Collectors are cancelled when the lifecycle leaves RESUMED and restart when it
            // returns, so the current StateFlow values are applied again on resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                /*
                  Bind action to view
                 */
                launch(Dispatchers.Default) {
                    // collectLatest drops an unfinished view update when a newer action arrives,
                    // so rapid rebinds end on the newest item.
                    selectedState.collectLatest { action ->
                        withMain {
                            // A channel shows text instead of an icon, while Search shows
                            // ic_search with the text hidden.
                            binding.img.isVisible = action !is TopAction.ChannelItem
                            // Resource 0 is passed only in the cases where the image is hidden.
                            binding.img.setImageResource(
                                when (action) {
                                    is TopAction.ChannelItem -> 0
                                    TopAction.Search -> R.drawable.ic_search
                                    TopAction.Settings -> R.drawable.ic_settings
                                    null -> 0
                                }
                            )
                            binding.text.isVisible = action is TopAction.ChannelItem
                            binding.text.text = (action as? TopAction.ChannelItem)?.channel?.channelName
                            // The title is the channel name or a localized label, and it is
                            // cleared when the action is null.
                            binding.title.text = when (action) {
                                is TopAction.ChannelItem -> action.channel.channelName
                                TopAction.Settings -> binding.root.context.getString(R.string.settings)
                                TopAction.Search -> binding.root.context.getString(R.string.search)
                                null -> null
                            }
                        }
                    }
                }
                /*
                  Bind selected state to view
                 */
                launch(Dispatchers.Default) {
                    // distinctUntilChanged means the view's selected flag is written only when it
                    // actually flips.
                    isSelected.distinctUntilChanged().collectLatest { selected ->
                        withMain {
                            binding.root.isSelected = selected
                        }
                    }
                }
                /*
                  Bind card color to view
                 */
                launch(Dispatchers.Default) {
                    cardColor.distinctUntilChanged().collectLatest { color ->
                        withMain {
                            // A null colour becomes 0, the fully transparent colour int.
                            binding.card.setCardBackgroundColor(color ?: 0)
                        }
                    }
                }
            }
        }
    }

    override fun bind(item: TopAction?) {
        // StateFlow ignores a value equal to the current one, so binding the same action again
        // triggers no view updates.
        selectedState.value = item
    }
}
