/*
 * Shows a list of product ranges as RecyclerView rows, each one an expandable section. Each row
 * has a header with the range name and an arrow. Tapping the header shows or hides a container
 * that holds group headings, each followed by its products, and then the ungrouped products. Every
 * bind rebuilds that container from nothing and starts it collapsed. Taps on a product row pass
 * that product to the callback given to the constructor.
 */
package com.jaldelia.app.manual

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldelia.app.R
import com.jaldelia.app.manual.productrange.ProductRange
import com.jaldelia.app.manual.productrange.ProductRangeProductInfo

import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder

class ManualsProductRangesAdapter(
    private val productRanges: List<ProductRange>,
    private val onProductClickListener: (ProductRangeProductInfo) -> Unit
        ) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product_range, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return productRanges.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val productRange: ProductRange = productRanges[position]
        // The click listener set below captures this container, and each bind replaces the
        // listener, so the toggle acts on the views of this holder's current range.
        val productsContainer = holder.itemView.findViewById<ViewGroup>(R.id.productsContainer)
        val categoryNameView = holder.itemView.findViewById<TextView>(R.id.productCategoryNameView)
        categoryNameView.apply {
            text = productRange.name
        }
        holder.itemView.findViewById<View>(R.id.productRangeView).apply {
            setOnClickListener(object:View.OnClickListener {
                override fun onClick(view: View?) {
                    // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so
                    // the tap expands it. The arrow points down when collapsed and up when
                    // expanded.
                    if (productsContainer.visibility == View.VISIBLE) {
                        productsContainer.visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.productCategoryDropDownImageView).setImageResource(
                            R.drawable.baseline_keyboard_arrow_down_black_24)
                    } else {
                        productsContainer.visibility = View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.productCategoryDropDownImageView).setImageResource(
                            R.drawable.baseline_keyboard_arrow_up_black_24)
                    }
                }
            })
        }

        // Holders are reused, so rows from a previously bound range are cleared before this
        // range's are added, and the range starts collapsed.
        productsContainer.removeAllViews()
        productsContainer.visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.productCategoryDropDownImageView).setImageResource(
            R.drawable.baseline_keyboard_arrow_down_black_24)
        // Children are added in a fixed order. For example, group A with 2 products, group B with
        // 1, and 1 ungrouped product give 6 views: A, two products, B, one product, then the
        // ungrouped product with no heading.
        for (category in productRange.products.groups) {
            val groupNameTextView = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.item_product_group, productsContainer, false) as TextView
            groupNameTextView.text = category.name
            productsContainer.addView(groupNameTextView)
            for (product in category.products) {
                addProduct(holder, productsContainer, product)
            }
        }
        for (product in productRange.products.groupless) {
            addProduct(holder, productsContainer, product)
        }
    }

    /**
     * Inflates one product row labelled with the product name and appends it to the container.
     */
    private fun addProduct(
        holder: BaseViewHolder,
        productsContainer: ViewGroup,
        product: ProductRangeProductInfo
    ) {
        val productNameTextView = LayoutInflater.from(holder.itemView.context)
            .inflate(R.layout.item_product_range_product, productsContainer, false) as TextView
        productNameTextView.apply {
            text = product.name
            setOnClickListener(object:View.OnClickListener {
                override fun onClick(view: View?) {
                    // Each row's listener captures its own product, so a tap reports the product
                    // shown on that row.
                    onProductClickListener.invoke(product)
                }
            })
        }
        productsContainer.addView(productNameTextView)
    }
}
