package com.jaldelia.app.manual.productrange

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.jaldelia.app.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter
import java.util.Date

/**
 * Simple POJO for server data
 */
data class ProductRangeServerData(
    @Expose @SerializedName("has_changes")
    var hasChanges: Boolean = false,

    @Expose @SerializedName("last_update")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter::class)
    var lastUpdated: Date = Date(0L),

    @Expose @SerializedName("product_range_items")
    var productRanges: List<ProductRange> = emptyList()
)
