/*
 * Lists manual index entries in a RecyclerView, each row showing the entry's index and name, with
 * an arrow only for entries that have sub-indices. A tap gives the caller the list, the tapped
 * entry and its position, so it can open the entry or go into its children.
 */
package com.jaldelia.app.manual

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.R
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder

class IndexAdapter(
    var items: List<Manual.Index>,
    private val onClickListener: (List<Manual.Index>, Manual.Index, Int) -> Unit
) :
    RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_manual_index, parent, false)
        )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.indexNameView).text = "${item.index} ${item.name}"
        }
        // The entry and position are captured at bind time, but items is read when the tap
        // happens.
        holder.itemView.setOnClickListener {
            onClickListener(items, item, position)
        }

        val arrowView = holder.itemView.findViewById<View>(R.id.indexArrowView)
        // INVISIBLE rather than GONE keeps the arrow's space in the row.
        if (item.subIndices.isEmpty()) {
            arrowView.visibility = View.INVISIBLE
        } else {
            arrowView.visibility = View.VISIBLE
        }
    }
}
