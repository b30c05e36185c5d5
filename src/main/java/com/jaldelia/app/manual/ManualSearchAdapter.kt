/*
 * Searches manual index entries by the keywords of their content blocks and lists the hits, each
 * row showing the keywords, a match count and the query. Filtering builds a new result list off
 * the main thread, and publishResults swaps it in, so the shown list only changes through
 * getFilter().
 */
package com.jaldelia.app.manual

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.R
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder

class ManualSearchAdapter(
    private var pages: List<Manual.Index> = emptyList(),
    private val onSearchItemClickListener: ((ManualSearchItem) -> Unit)?
) : RecyclerView.Adapter<BaseViewHolder>(), Filterable {

    /**
     * Holds the results the list shows, and stays empty until a filter publishes.
     */
    private var searchedItems: List<ManualSearchItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_manual, parent, false)
        )

    override fun getItemCount(): Int = searchedItems.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = searchedItems[position]

        with(holder.itemView) {
            findViewById<TextView>(R.id.pageTitleView).text = item.keywords
            findViewById<TextView>(R.id.matchesCountView).text =
                "${item.matchesCount} ${context.getString(R.string.search_matches)}"
            findViewById<TextView>(R.id.occurencesView).text = item.searchedText
        }

        // A tap does nothing when no listener was given.
        holder.itemView.setOnClickListener {
            onSearchItemClickListener?.invoke(item)
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Queries shorter than two characters give an empty result rather than matching
            // everything.
            return if (constraint != null && constraint.length > 1) {
                val searchedItems = mutableListOf<ManualSearchItem>()
                // Each content block whose keywords contain the query, ignoring case, adds one
                // item built from the page's list index, the block keywords, the query and a count
                // of 1. For example, query "pu" against a block with the keywords "Pump setup" on
                // pages[2] yields one item for page 2, so a page appears once per matching block.
                pages.forEachIndexed { pageNo, page ->
                    page.contentBlocks.forEach { section ->
                        if (section.keywords.contains(constraint, true)) {
                            searchedItems.add(
                                ManualSearchItem(
                                    pageNo,
                                    section.keywords,
                                    constraint.toString(),
                                    1
                                )
                            )
                        }
                    }
                }
                FilterResults().apply {
                    values = searchedItems
                }
            } else {
                FilterResults().apply {
                    values = emptyList<ManualSearchItem>()
                }
            }
        }

        // Runs on the main thread, replacing the results and redrawing the whole list.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            searchedItems = results?.values as List<ManualSearchItem>
            notifyDataSetChanged()
        }
    }
}
