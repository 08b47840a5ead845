/*
 * Leanback pieces for My List rows. CardsPresenter draws each ContentItem as a focusable text
 * card, and CardsBridgeAdapter binds those cards into a row and attaches a long-click listener
 * with the bound item. RowSelectionListener signals every selection change through the row
 * holder's selectionId.
 */
package flix.tabs.bridge

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.SinglePresenterSelector
import androidx.recyclerview.widget.RecyclerView
import content.ContentItem
import java.util.UUID

/** A My List card: the item's name. */
class CardsPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(TextView(parent.context).apply {
        isFocusable = true
        isClickable = true
        // The padding is in pixels, not dp.
        setPadding(24, 24, 24, 24)
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        (viewHolder.view as TextView).text = (item as ContentItem).name
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}

/** The cards of one My List row ([holder]); a long click on a card opens its options. */
class CardsBridgeAdapter(presenter: CardsPresenter, val holder: MyListRowViewHolder, adapter: ObjectAdapter) :
    ItemBridgeAdapter(adapter, SinglePresenterSelector(presenter)) {
    override fun onBind(viewHolder: ViewHolder) {
        // The listener is set again on every bind, so a recycled card carries the item it now
        // shows.
        viewHolder.itemView.setOnLongClickListener(MyListLongClickListener(viewHolder.item as ContentItem?))
    }
}

/** Gives the row a fresh selectionId whenever the selection of the rows moves. */
class RowSelectionListener(private val holder: MyListRowViewHolder) : OnChildViewHolderSelectedListener() {
    override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
        // A random UUID differs from the previous value every time, so even reselecting the same
        // position changes selectionId.
        holder.selectionId.value = UUID.randomUUID()
    }
}
