/*
 * Holds one product sync reply: whether it has changes, its last update time read by the date
 * adapter, and the product itself; fields missing from the JSON keep false, the epoch date or an
 * empty Product.
 */
package com.jaldelia.app.manual.product

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.jaldelia.app.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter
import java.util.Date

data class ProductServerData(
        @Expose @SerializedName("has_changes") var hasChanges: Boolean = false,
        @Expose @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter::class) @SerializedName("last_update") var lastUpdated: Date = Date(0),
        @Expose @SerializedName("product") var product: Product = Product()
)
