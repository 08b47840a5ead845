/*
 * Shows the live channel grid with its profile and category texts and a row of top actions. All
 * view work starts in onViewCreated and runs in collectors tied to the view lifecycle while it is
 * started. modelState holds the current items. A change to it or to the display settings maps the
 * list again, while the column count from the settings reshapes the grid. Clicking a channel
 * selects it in the shared view model, and each selection navigates to the live player.
 * applyScrollOffset pins the focused row at a pixel offset.
 */
package com.king.flix.scenes.live_tv.top_frame.channels_grid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.Presenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import catalog.Channel
import com.king.flix.databinding.FragmentChannelsGridBinding
import com.king.flix.databinding.TopActionBinding
import com.king.flix.scenes.live_tv.LiveTvViewModel
import com.king.flix.scenes.live_tv.navigation.horizontal.TopAction
import com.king.flix.scenes.live_tv.navigation.horizontal.TopActionViewHolder
import di.injection
import items.ChannelListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import navigation.Route
import org.kodein.di.direct
import org.kodein.di.instance
import preferences.DisplaySettings
import profile.ProfileResolver

/**
 * Live TV: the channel grid, its drawer of profiles and categories, and the top-action row.
 */
class ChannelsGridFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: FragmentChannelsGridBinding? = null
    private val viewModel: LiveTvViewModel by activityViewModels()
    /**
     * Kept as a Lazy and read through .value, so the settings are fetched only on first use.
     */
    private val displaySettings = lazy { injection.di.direct.instance<DisplaySettings>() }

    /**
     * A click launches selectChannel in the fragment's own scope because that call suspends until
     * the selection is delivered.
     */
    val adapter = ArrayObjectAdapter(ChannelPresenter { channel -> lifecycleScope.launch { viewModel.selectChannel(channel) } })
    val diffCallback = object : DiffCallback<ChannelListItem>() {
        // Rows count as the same when their channel ids match, and as unchanged when the items are
        // equal.
        override fun areItemsTheSame(oldItem: ChannelListItem, newItem: ChannelListItem) = oldItem.channel.id == newItem.channel.id
        override fun areContentsTheSame(oldItem: ChannelListItem, newItem: ChannelListItem) = oldItem == newItem
    }
    /**
     * Starts empty. Its value is what both the settings mapping and the category names read.
     */
    val modelState = MutableStateFlow<List<ChannelListItem>>(emptyList())

    /** The focused card's height. */
    val offsetFlow = MutableStateFlow(0f)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentChannelsGridBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        binding.channelList.adapter = ItemBridgeAdapter(adapter)
        binding.channelList.addOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                // A null child keeps the last height, so offsetFlow changes only when a card is
                // actually selected.
                child?.itemView?.let { offsetFlow.value = it.height.toFloat() }
            }
        })
        // Null selections map to null, which the adapter leaves out of the row.
        binding.topActions.adapter = TopActionsAdapter(viewModel.selectedChannel.map { it?.let(TopAction::ChannelItem) })
        // Read once when the view is created, one profile name per line. Later profile changes
        // don't update it.
        binding.profiles.text = injection.di.direct.instance<ProfileResolver>().profiles().joinToString("\n") { it.name }
        // Waits for the first layout so the grid's measured height is known before it is passed
        // on.
        binding.channelList.doOnLayout { grid ->
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { OffsetCollector(grid.height) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { ModelStateCollector(viewModel) }
                launch {
                    // A settings change maps the current list again.
                    combine(modelState, displaySettings.value.changes) { items, _ -> items }
                        .collect(ChannelListMapper(FlowCollector { ChannelListCollector(it) }, displaySettings))
                }
                launch {
                    // Groups are listed once, in the order first seen: groups News, Sports, News
                    // give "News\nSports".
                    modelState.collect { items -> binding.categoryNames.text = items.map { it.channel.group }.distinct().joinToString("\n") }
                }
                launch {
                    // distinctUntilChanged stops repeated settings emissions with the same column
                    // count from resetting the grid.
                    displaySettings.value.changes.map { it.columnCount }.distinctUntilChanged().collect {
                        binding.channelList.setNumColumns(it)
                        ColumnCountObserver(it)
                        ProfilesVisibilityObserver(it)
                    }
                }
                // This collection runs last because collect suspends. Each selected channel's id
                // goes into the live player route.
                viewModel.selections.collect {
                    findNavController().navigate(Route.LivePlayer(false, it.id, 0, 0).path())
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment no longer holds the destroyed views.
        binding = null
    }

    /** Puts the focused row's top [offset] pixels from the grid's top. */
    fun applyScrollOffset(offset: Float) {
        binding?.channelList?.apply {
            // No-edge alignment and a disabled percent make the window offset an absolute pixel
            // value. An item offset percent of 0 aligns the row's top edge, so 120f places the
            // focused row's top 120 px below the grid's top.
            windowAlignment = BaseGridView.WINDOW_ALIGN_NO_EDGE
            windowAlignmentOffsetPercent = BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED
            windowAlignmentOffset = offset.toInt()
            itemAlignmentOffsetPercent = 0f
        }
    }

    private class ChannelPresenter(private val onClick: (Channel) -> Unit) : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(TextView(parent.context).apply {
            isFocusable = true
            isClickable = true
            setPadding(16, 16, 16, 16)
        })

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            // Bound items must be ChannelListItem, or the cast throws.
            val channel = (item as ChannelListItem).channel
            (viewHolder.view as TextView).text = channel.label
            viewHolder.view.setOnClickListener { onClick(channel) }
        }

        override fun onUnbindViewHolder(viewHolder: ViewHolder) {
            // Clearing the listener keeps a recycled view from selecting its old channel.
            viewHolder.view.setOnClickListener(null)
        }
    }

    /** Search, Settings, then the selected channel when there is one. */
    private inner class TopActionsAdapter(private val selectedAction: Flow<TopAction?>) : RecyclerView.Adapter<TopActionViewHolder>() {
        /**
         * Before the first emission, only Search and Settings are shown.
         */
        private var actions = listOf<TopAction>(TopAction.Search, TopAction.Settings)

        init {
            // Uses the view lifecycle scope, so the adapter may only be created after
            // onCreateView, as happens in onViewCreated.
            viewLifecycleOwner.lifecycleScope.launch {
                selectedAction.collect { selected ->
                    actions = listOfNotNull(TopAction.Search, TopAction.Settings, selected)
                    // Rebinds every holder, since the list is replaced as a whole.
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Every holder also gets the selection flow along with its inflated card binding.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TopActionViewHolder(selectedAction, TopActionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: TopActionViewHolder, position: Int) = holder.bind(actions[position])

        override fun getItemCount() = actions.size
    }
}
