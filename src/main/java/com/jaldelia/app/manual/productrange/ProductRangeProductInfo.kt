package com.jaldelia.app.manual.productrange

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * POJO to wrap a low amount of data of products in their corresponding Product Range objects.
 */
@Parcelize
data class ProductRangeProductInfo(

	@Expose @SerializedName("product_id")
	val productId: Long,

	@Expose @SerializedName("name")
	val name: String,

	@Expose @SerializedName("order")
	val order: Int,

	@Expose @SerializedName("is_featured")
	val featured: Boolean
) : Parcelable
