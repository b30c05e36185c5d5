/*
 * Shows favourite news items and products together in one row layout. Each bind reads a title,
 * image link and date from whichever type sits at the position. It wires the star icon and the
 * whole row to the matching optional callback, loads the image with Glide and prints the date as
 * day/month/year. setItems only swaps the list reference, so the caller must notify the adapter
 * for rows to refresh.
 */
package com.jaldelia.app.favourites

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.GlideApp
import com.jaldelia.app.R
import com.jaldelia.app.manual.product.Product
import com.jaldelia.app.news.News
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date

class FavouritesAdapter(
        private var items: List<Any>,
        private val onNewsClickListener: ((News) -> Unit)?,
        private val onNewsFavsIconClickListener: ((News) -> Unit)?,
        private val onProductClickListener: ((Product) -> Unit)?,
        private val onProductFavsIconClickListener: ((Product) -> Unit)?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * There is a single view type, so every item inflates item_favourite.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favourite, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        var title: String
        var imageUrl: String
        var date: Date
        // Anything that is not News is cast to Product, so an element of another type throws
        // ClassCastException here.
        if (items[position] is News) {
            val news = (items[position] as News)
            title = news.title
            imageUrl = news.imageUrl
            date = news.date
            // Listeners are reassigned on every bind. A recycled row therefore calls back with its
            // current item, not the one it showed before.
            holder.itemView.findViewById<ImageView>(R.id.favFavStarView).setOnClickListener {
                onNewsFavsIconClickListener?.invoke(news)
            }
            // A null callback makes the click do nothing.
            holder.itemView.setOnClickListener { onNewsClickListener?.invoke(news) }
        } else {
             val product = (items[position] as Product)
             title = product.name
             // A product with no image gives Glide an empty URL.
             imageUrl = product.productImage?.link ?: ""
             date = product.date
             holder.itemView.findViewById<ImageView>(R.id.favFavStarView).setOnClickListener {
                onProductFavsIconClickListener?.invoke(product)
             }
             holder.itemView.setOnClickListener { onProductClickListener?.invoke(product) }
        }

        // A new formatter is built on each bind and uses the device's default time zone.
        @SuppressLint("SimpleDateFormat") val formatter = SimpleDateFormat("dd/MM/yyyy")

        GlideApp.with(holder.itemView)
                .load(imageUrl)
                .into(holder.itemView.findViewById<ImageView>(R.id.favImageView))

        holder.itemView.findViewById<TextView>(R.id.favDateView).text = formatter.format(date)
        holder.itemView.findViewById<TextView>(R.id.favTitleView).text = title
    }

    fun setItems(items: List<Any>) {
        this.items = items
    }

}
