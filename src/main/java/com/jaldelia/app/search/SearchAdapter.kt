/*
 * Backs a RecyclerView search list that filters a mixed list of products and news by text.
 * getFilter matches the query against each Product's name or keywords and each News title,
 * ignoring case, and builds SearchItem rows. publishResults swaps those rows into filteredItems
 * and refreshes the list. onBindViewHolder then draws each row and sends taps to the product or
 * news callback, depending on which id the row holds.
 */
package com.jaldelia.app.search

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.GlideApp
import com.jaldelia.app.R
import com.jaldelia.app.manual.product.Product
import com.jaldelia.app.news.News
import kotlinx.android.synthetic.main.item_search.view.*
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder

/**
 * Entries in items that are neither Product nor News are skipped during filtering and never
 * appear.
 */
class SearchAdapter(private val items: List<Any>, val onProductClickListener: (Long) -> Unit, val onNewsClickListener: (Long) -> Unit): RecyclerView.Adapter<BaseViewHolder>(), Filterable {

    /**
     * Starts empty, so the list shows nothing until a filter result is published.
     */
    private var filteredItems = listOf<SearchItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false))
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = filteredItems[position]
        // When there is no URL, any pending load is cleared, so a recycled row does not keep the
        // previous item's image.
        item.imageUrl?.let {
            GlideApp.with(holder.itemView.itemImageView)
                    .load(it)
                    .into(holder.itemView.itemImageView)
        } ?: GlideApp.with(holder.itemView.itemImageView).clear(holder.itemView.itemImageView)
        holder.itemView.itemTitleView.text = item.title
        holder.itemView.itemDescriptionView.text = item.text
        item.productId?.let { productId ->
            holder.itemView.setOnClickListener {
                onProductClickListener(productId)
            }
        }
        // If a row has both ids, this listener replaces the product one because it is set second.
        item.newsId?.let { newsId ->
            holder.itemView.setOnClickListener {
                onNewsClickListener(newsId)
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this off the main thread, and a null or empty query gives an empty list,
             * so clearing the search empties the results.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                if (constraint == null || constraint.isEmpty()) {
                    filterResults.values = listOf<SearchItem>()
                } else {
                    val output = mutableListOf<SearchItem>()
                    // If any item throws, the error is logged and the matches found before it are
                    // still published.
                    try {
                        for (item in items) {

                            if (item is Product) {
                                // Matches by substring with case ignored on name or keywords, so
                                // the query "alarm" matches a product named "Wireless Alarm".
                                if (item.name.contains(constraint.toString(), ignoreCase = true) || item.keywords.contains(constraint.toString(), ignoreCase = true)) {
                                    output.add(SearchItem(item.productImage.link, item.name, item.description, productId = item.
                                            id))
                                }
                            } else if (item is News) {
                                if (item.title.contains(constraint.toString(), ignoreCase = true)) {
                                    // News is matched on title only and gets an empty description
                                    // line.
                                    output.add(SearchItem(item.imageUrl, item.title, "", newsId = item.id))
                                }
                            }

                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Could not filter News and Products", e)
                    }
                    filterResults.values = output
                }
                return filterResults
            }

            /**
             * Filter calls this on the main thread, which replaces the whole row list and redraws
             * every row.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                filteredItems = results?.values as List<SearchItem>
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        private val TAG = SearchAdapter::class.java.simpleName
    }

}
