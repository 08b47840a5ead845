/*
 * Builds My List from the stored groups. Each group becomes a MyListRow whose items flow
 * re-resolves the group's saved type and id pairs against the catalog content each time that
 * content changes. The list of rows is fixed when the view is created, and RowsAdapter hands each
 * row to a MyListRowViewHolder that shares one CardsPresenter.
 */
package flix.tabs.bridge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import catalog.Catalog
import com.king.flix.LegacyActivity
import com.king.flix.databinding.FragmentMyListBinding
import com.king.flix.databinding.MyListRowBinding
import content.ContentItem
import di.injection
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import model.Content
import model.MyListRow
import org.kodein.di.direct
import org.kodein.di.instance
import preferences.AppPreferences

/** My List: one row a stored group, with the group's items from the catalog. */
class MyListFragment : Fragment() {
    var binding: FragmentMyListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMyListBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val catalog: Catalog = injection.di.direct.instance()
        // Groups are read once here, so changes to the stored groups appear only after the view is
        // created again. filterNotNull skips emissions made before the catalog has content.
        val rows = injection.di.direct.instance<AppPreferences>().groups.map { group ->
            MyListRow(group.name, catalog.content.filterNotNull().map { content ->
                group.items.mapNotNull<_, ContentItem> { item ->
                    when (item.type) {
                        // Saved entries whose id is no longer in the catalog are dropped, and the
                        // rest keep the group's order.
                        Content.Type.Movies -> content.movies.firstOrNull { it.id == item.id }
                        Content.Type.Series -> content.series.firstOrNull { it.id == item.id }
                    }
                }
            })
        }
        binding!!.rows.adapter = RowsAdapter(rows)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private inner class RowsAdapter(private val rows: List<MyListRow>) : RecyclerView.Adapter<MyListRowViewHolder>() {
        /**
         * One presenter for all rows, so every row's cards are drawn the same way.
         */
        private val cardsPresenter = CardsPresenter()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyListRowViewHolder {
            val rowBinding = MyListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // Every row's grid shows the same kind of card, so they share the activity's pool.
            rowBinding.rowGrid.setRecycledViewPool((requireActivity() as LegacyActivity).recycledViewPool)
            // binding!!.rows is the outer RecyclerView that holds these row holders.
            return MyListRowViewHolder(binding!!.rows, rowBinding, cardsPresenter, true)
        }

        override fun onBindViewHolder(holder: MyListRowViewHolder, position: Int) = holder.bind(rows[position])

        /**
         * The count never changes after creation, since rows is fixed.
         */
        override fun getItemCount() = rows.size
    }
}
