package com.jaldelia.app.manual

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.MainActivity
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.analytics.AnalyticsManager
import com.jaldelia.app.api.TexecomApi
import com.jaldelia.app.db.DatabaseManager
import com.jaldelia.app.manual.product.ProductManager
import com.jaldelia.app.manual.productrange.ProductRangeManager
import com.jaldelia.app.manual.productrange.ProductRangeProductInfo
import com.jaldelia.app.translations.TranslationManager
import com.jaldelia.app.user.AccountManager
import kotlinx.coroutines.CommonPool
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.UI
import uk.co.syrodex.common.api.util.ActivityUtils

/**
 * Lists product ranges, pruned to the products ProductManager returns, and opens a product's
 * detail page after syncing it with the API.
 */
class ManualsFragment : TitledFragment() {

	private lateinit var productAdapter: ManualsProductRangesAdapter

	companion object {
		const val SP_PRODUCT_RANGES_LAST_UPDATED = "product_ranges_last_updated"
		const val SP_PRODUCTS_LAST_UPDATED = "products_last_updated"

		const val DIALOG_ADAPTER_PRODUCT_NAME = "product_name"
		const val DIALOG_ADAPTER_FAMILY = "family"
		const val DIALOG_ADAPTER_FAMILY_INVISIBLE = "family_invisible"

		// Creates a new ManualsFragment with the given arguments
		fun newInstance(args: Bundle?): ManualsFragment {
			// Arguments go through setArguments so Android restores them when it recreates the
			// fragment.
			val fragment = ManualsFragment()
			fragment.arguments = args
			return fragment
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_manuals, container, false).also {
			content = it
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Set the title
		val translation = TranslationManager.INSTANCE.translation
		(activity as MainActivity).setHeaderTitle(translation.manuals)

		// Load the product ranges and the products
		DatabaseManager.daoSession.productRangeDao.detachAll()
		val productRanges = ProductRangeManager.loadAll(true)
		val products = ProductManager.loadAll(true, true, false)

		// Go through all product ranges and remove the products that are not in the loaded product list
		productRanges.forEach { productRange ->
			// Go through the groupless products and remove the ones that are not in the loaded product list
			val grouplessProductListIterator = productRange.products.groupless.iterator()
			// Removal goes through the iterator because removing from the list inside a for-each
			// would throw ConcurrentModificationException. Ranges and groups stay even when every
			// one of their products is removed.
			while(grouplessProductListIterator.hasNext()) {
				// Get the current value; if the product is not available, remove it
				val grouplessProduct = grouplessProductListIterator.next()
				// Matching is by id with a linear scan, so each range costs its product count
				// times the size of the loaded list.
				val productAvailable = products.firstOrNull { it.id == grouplessProduct.productId } != null
				if(!productAvailable) {
					grouplessProductListIterator.remove()
				}
			}

			// Go through the groups and remove the products that are not in the loaded product list
			productRange.products.groups.forEach { group ->
				val productListIterator = group.products.iterator()
				while(productListIterator.hasNext()) {
					// Get the current value; if the product is not available, remove it
					val groupedProduct = productListIterator.next()
					val productAvailable = products.firstOrNull { it.id == groupedProduct.productId } != null
					if(!productAvailable) {
						productListIterator.remove()
					}
				}
			}
		}

		// Setup the layout manager of the recycler view
		val recyclerLayoutManager = LinearLayoutManager(context)
		view.findViewById<RecyclerView>(R.id.productRangeRecycler).apply {
			layoutManager = recyclerLayoutManager
		}

		// Instantiate the adapter to be used with the product range retail product recycler view and assign the recycler view the adapter
		productAdapter = ManualsProductRangesAdapter(productRanges) {
			loadAndOpenProduct(it)
		}
		// The adapter only gets the pruned ranges, so only products that exist locally can be
		// tapped.
		view.findViewById<RecyclerView>(R.id.productRangeRecycler).apply {
			adapter = productAdapter
		}

		// Update the UI
		updateUI()
	}

	fun updateUI() {
		val translation = TranslationManager.INSTANCE.translation
	}

	/**
	 * If the product is not stored locally, nothing happens: no progress bar, no request, no
	 * dialog. The progress bar is hidden before the visibility check, so it does not stay on after
	 * the user leaves.
	 */
	private fun loadAndOpenProduct(productInfo: ProductRangeProductInfo) {
		// Log a product loaded event
		AnalyticsManager.logEvent(
			"Product Loaded From Lookup",
			"Product Detail Loaded",
			productInfo.name
		)

		// Launch a new coroutine to load the product information and any changes
		launch(UI) {
			// Start by loading the product information
			val product = ProductManager.loadProduct(productInfo.productId) ?: return@launch

			// Show the progress bar
			showProgress()

			// Get the product information and any changes made to it in the background
			val productResponse = withContext(CommonPool) {
				// This block runs on CommonPool, so the database update happens off the main
				// thread and finishes before the UI code reads the result.
				val currentLanguageCode = TranslationManager.INSTANCE.currentLanguageCode
				// The stored lastUpdate is sent with the request. The hasChanges flag in the reply
				// decides whether the database is rewritten.
				val productResponse = TexecomApi.getProduct(AccountManager.user.id, product.id, product.lastUpdate, currentLanguageCode)

				// Check if the call was successful and that there are changes
				if(productResponse.isSuccess) {
					// Check if there are changes
					if(productResponse.data.hasChanges) {
						// Update the product in the database
						ProductManager.updateProduct(productResponse.data.product)
					}
					else {
						// When there are no changes, the reply carries the local product, so
						// data.product is set either way.
						productResponse.data.product = product
					}
				}

				// Return the product response
				return@withContext productResponse
			}

			// Hide the progress bar
			hideProgress()

			// Check if the fragment is no longer visible
			if(!isVisible) return@launch

			// Check if the call was successful
			if(productResponse.isSuccess) {
				// Check if there are changes
				if(productResponse.data.hasChanges) {
					// Show the product detail page
					(activity as MainActivity).showProductDetailPage(productResponse.data.product)
				}
				else if(product.lastUpdate != null) {
					// Load the product and show the product detail page
					val storedProduct = ProductManager.loadProduct(product.id) ?: return@launch
					(activity as MainActivity).showProductDetailPage(storedProduct)
				}
			}
			else {
				// Load the product just in case there was an update to the product
				val storedProduct = ProductManager.loadProduct(product.id) ?: return@launch

				// Show the product detail page if there was a previous update
				if(storedProduct.lastUpdate != null) {
					(activity as MainActivity).showProductDetailPage(storedProduct)
				}
				else {
					// This is reached only when the call failed and the stored product has never
					// had a lastUpdate. A product that has one is opened from the database
					// instead.
					ActivityUtils.showApiCallErrorDialog(context, productResponse)
				}
			}
		}
	}
}
