/*
 * Turns each emission of any upstream flow into an alpha for the holder's row, based on where the
 * row stands relative to the parent's selected position, and forwards it downstream.
 */
package flix.tabs.bridge

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.FlowCollector

/**
 * The emitted value is ignored and positions are read at emit time. With selected index 3: row 2
 * gives 0, row 3 gives 1, row 5 gives 0.5.
 */
class SelectionAlphaMapper<T>(private val downstream: FlowCollector<Float>, private val holder: MyListRowViewHolder): FlowCollector<T> {
    // Rows above the selected one are hidden, the selected row is fully opaque, rows below are dimmed.
    override suspend fun emit(value: T) {
        (holder.itemView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition.let { position ->
            holder.parent.selectedPosition.let { index ->
                when {
                    // A holder without an adapter position reads -1 (RecyclerView.NO_POSITION),
                    // which lies below any selected index of 0 or more, so it gets 0.
                    position < index -> 0f
                    position == index -> 1f
                    else -> 0.5f
                }
            }
        }.let { downstream.emit(it) }
    }
}
