/*
 * Shows one titled row of cards whose visibility follows row selection. Calling bind stores the
 * row in a state flow. While the holder is resumed, one coroutine renders the row's title and
 * feeds the row's item lists into the grid adapter. When selection is enabled, a second coroutine
 * maps each selection id to an alpha and fades the row content to it. A selection listener on the
 * parent grid is registered here.
 */
package flix.tabs.bridge

import android.view.View
import android.view.animation.LinearInterpolator
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.king.flix.utils.LifecycleViewHolder
import com.king.flix.utils.itemDiffCallback
import com.king.flix.utils.withMain
import com.king.flix.databinding.MyListRowBinding
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.MyListRow

class MyListRowViewHolder(
    val parent: BaseGridView,
    binding: MyListRowBinding,
    cardsPresenter: CardsPresenter,
    val selectionEnabled: Boolean
) : LifecycleViewHolder(binding) {

    val adapter = ArrayObjectAdapter(cardsPresenter)
    /**
     * This is written by bind and read only while the holder is resumed, so a row bound while
     * paused is rendered on resume.
     */
    val itemState = MutableStateFlow<MyListRow?>(null)

    /**
     * Only a change of value triggers a new alpha; StateFlow drops equal values, so a fresh random
     * UUID is what forces a recompute.
     */
    val selectionId = MutableStateFlow<UUID?>(null)

    init {
        with(binding.rowGrid) {
            saveChildrenPolicy = BaseGridView.SAVE_ON_SCREEN_CHILD
            // No alpha collector runs in this case, so the content is set fully opaque once.
            if (!selectionEnabled) {
                binding.rowContent.alpha = 1f
            }
            adapter = CardsBridgeAdapter(cardsPresenter, this@MyListRowViewHolder, this@MyListRowViewHolder.adapter)
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch(Dispatchers.IO) {
                    // collectLatest cancels the previous row's item collection when a new row is
                    // bound, so stale lists never reach the adapter.
                    itemState.collectLatest {
                        withMain {
                            binding.rowTitle.text = it?.title
                            binding.rowTitle.visibility = if (it?.title.isNullOrBlank()) View.GONE else View.VISIBLE
                        }
                        it?.items?.collectLatest {
                            // A newer list arriving within 500 ms cancels this one, so a burst of
                            // emissions applies only the last list.
                            delay(500)
                            withMain { adapter.setItems(it, itemDiffCallback) }
                        }
                    }
                }
                if (selectionEnabled) {
                    launch(Dispatchers.IO) {
                        // distinctUntilChanged skips re-animating when the mapped alpha repeats.
                        flow<Float> { selectionId.collect(SelectionAlphaMapper<UUID?>(this, this@MyListRowViewHolder)) }
                            .distinctUntilChanged()
                            .collectLatest { alpha ->
                                withContext(Dispatchers.Main.immediate) {
                                    binding.rowContent.animate()
                                        .setDuration(200)
                                        .setInterpolator(LinearInterpolator())
                                        .alpha(alpha)
                                        .start()
                                }
                            }
                    }
                }
            }
        }
        if (selectionEnabled) {
            // This seeds an id so the first alpha is computed once collection starts.
            selectionId.value = UUID.randomUUID()
            parent.addOnChildViewHolderSelectedListener(RowSelectionListener(this))
        }
    }

    override fun bind(item: Any?) {
        // Binding a row equal to the current one is dropped by the StateFlow and causes no reload.
        itemState.value = item as MyListRow?
    }
}
