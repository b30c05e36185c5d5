/*
 * Shows the user's favourited news and products together in one RecyclerView, with all news items
 * placed before all products. The two lists are cached in fields and filled from NewsManager and
 * ProductManager on the first onResume. Each later change rebuilds the adapter's item list from
 * those caches and then switches between the list and the no-data view. Removing a favourite first
 * asks for confirmation. A logged-in user's removal goes through TexecomApi on a background pool,
 * while a logged-out user's removal deletes the local DAO row. onViewCreated must run before any
 * method that touches the adapter, because the adapter is only created there.
 */
package com.jaldelia.app.favourites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldelia.app.MainActivity
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.api.FAV_TYPE_NEWS
import com.jaldelia.app.api.FAV_TYPE_PRODUCT
import com.jaldelia.app.api.TexecomApi
import com.jaldelia.app.db.DatabaseManager
import com.jaldelia.app.manual.product.Product
import com.jaldelia.app.manual.product.ProductManager
import com.jaldelia.app.news.News
import com.jaldelia.app.news.NewsManager
import com.jaldelia.app.translations.TranslationManager
import com.jaldelia.app.user.AccountManager

import kotlinx.coroutines.CommonPool
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.UI

import uk.co.syrodex.common.api.ApiResponse
import uk.co.syrodex.common.api.util.ActivityUtils
import uk.co.syrodex.common.ui.recyclerview.decorator.OffsetItemDecorator
import uk.co.syrodex.common.util.DimensionUtils

class FavsFragment : TitledFragment() {

    /**
     * Cached favourite news; null means not loaded yet, which onResume uses to choose between
     * querying the managers and reusing this cache.
     */
    private var news: ArrayList<News>? = null
    private var products: ArrayList<Product>? = null

    /**
     * Created in onViewCreated; calling onResume, refreshData or updateFavedItems before that
     * throws because the property is still uninitialized.
     */
    private lateinit var adapter: FavouritesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_fav, container, false)
        setContent(v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val translation = TranslationManager.INSTANCE.translation
        (activity as MainActivity).setHeaderTitle(translation.favourites)

        val mLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.pageContent).layoutManager = mLayoutManager


        requireView().findViewById<RecyclerView>(R.id.pageContent).addItemDecoration(OffsetItemDecorator(DimensionUtils.convertDpToPx(8f, context), OffsetItemDecorator.PADDING_BOTTOM, OffsetItemDecorator.PADDING_BOTTOM))

        // On a fresh fragment both caches are still null, so the adapter starts empty until
        // onResume loads them; if the instance is kept while its view is recreated, the cached
        // items show at once.
        val items = ArrayList<Any>()
        items.addAll(news ?: emptyList())
        items.addAll(products ?: emptyList())

        adapter = FavouritesAdapter(items,
                { news -> onNewsClicked(news) },
                { news -> onNewsFavClicked(news) },
                { product -> onProductClicked(product) },
                { product -> onProductFavClicked(product) })
        requireView().findViewById<RecyclerView>(R.id.pageContent).adapter = adapter

        updateUI()
    }

    fun updateUI() {
        val translation = TranslationManager.INSTANCE.translation

        setTextView(R.id.news_help, translation.favouriteDescription);

    }

    override fun onResume() {
        super.onResume()
        // Only the first resume queries the managers; later resumes rebuild from the caches, so
        // items removed here stay removed without a fresh query.
        if(news == null) {
            refreshData()
        } else {
            var items = ArrayList<Any>()
            items.addAll(news ?: emptyList())
            items.addAll(products ?: emptyList())

            adapter.setItems(items)
            adapter.notifyDataSetChanged()

            updateNoDataViewVisibility()
        }
    }

    private fun refreshData() {
        // The ArrayList constructor copies the returned favourites into lists the fragment owns
        // and can remove from in unfavNews and unfavProduct.
        news = ArrayList(NewsManager.getFavedNews())
        products = ArrayList(ProductManager.getFavedProducts())

        val items = ArrayList<Any>()
        items.addAll(news ?: emptyList())
        items.addAll(products ?: emptyList())

        adapter.setItems(items)
        adapter.notifyDataSetChanged()

        updateNoDataViewVisibility()
    }

    private fun onNewsClicked(news: News) {
        (activity as MainActivity).showNewsDetailPage(news)
    }

    private fun onNewsFavClicked(news: News) {
        val translation = TranslationManager.INSTANCE.translation

        AlertDialog.Builder(requireContext())
                .setTitle(translation.areYouSure)
                .setMessage(translation.confirmDelete)

                .setPositiveButton(translation.yes) { dialog, which -> unfavNews(news) }
                .setNegativeButton(translation.cancel, null)
                .show()
    }

    /**
     * Logged-in users are unfavourited on the server and in NewsManager, and logged-out users only
     * in the local favourites table; either way the item leaves the cached list only after removal
     * succeeded.
     */
    private fun unfavNews(news: News) {
        if (AccountManager.isLoggedIn()) {
            // online favourite removal
            launch(UI) {
                showProgress()

                // withContext suspends until its block finishes, so the variable is always
                // assigned before it is read after the block.
                lateinit var apiResponse: ApiResponse<*>
                withContext(CommonPool) {
                    // favourite type 1 is news
                    apiResponse = TexecomApi.updateFavourite(AccountManager.user.id, news.id, FAV_TYPE_NEWS, !news.isFav)

                    if (apiResponse.isSuccess()) {
                        news.isFav = false
                        NewsManager.updateNews(news)
                    }
                }

                hideProgress()
                // The item leaves the cached list only on success, so a failed call keeps it
                // shown; the list is changed here on the main thread, where it is read.
                if (apiResponse.isSuccess()) this@FavsFragment.news?.remove(news)

                // The UI refresh or error dialog is skipped when the fragment is no longer
                // visible; the cache has already been updated, so the next onResume shows the
                // right list.
                if(this@FavsFragment.isVisible) {
                    if (apiResponse.isSuccess()) {
                        updateFavedItems()
                    } else {
                        ActivityUtils.showApiCallErrorDialog(context, apiResponse);
                    }
                }
            }
        } else {
            // local favourite removal without needing to call the api
            DatabaseManager.daoSession.getFavouriteNewsDao().deleteByKey(news.id);
            this.news?.remove(news)
            updateFavedItems()
        }
    }

    private fun onProductClicked(product: Product) {
        (activity as MainActivity).showProductDetailPage(product)
    }

    private fun onProductFavClicked(product: Product) {
        val translation = TranslationManager.INSTANCE.translation

        AlertDialog.Builder(requireContext())
                .setTitle(translation.areYouSure)
                .setMessage(translation.confirmDelete)

                .setPositiveButton(translation.yes) { dialog, which -> unfavProduct(product) }
                .setNegativeButton(translation.cancel, null)
                .show()
    }

    /**
     * Same flow as unfavNews, but using the product favourite type, the isFavourite flag and the
     * product DAO.
     */
    private fun unfavProduct(product: Product) {
        if(AccountManager.isLoggedIn()) {
            launch(UI) {
                showProgress()

                lateinit var apiResponse: ApiResponse<*>
                withContext(CommonPool) {
                    // favourite type 2 is product
                    apiResponse = TexecomApi.updateFavourite(AccountManager.user.id, product.id, FAV_TYPE_PRODUCT, !product.isFavourite)

                    if (apiResponse.isSuccess()) {
                        product.isFavourite = false
                        ProductManager.updateProduct(product)
                    }
                }

                hideProgress()
                // Edits the cache on the main thread only after success, the same way as in
                // unfavNews.
                if (apiResponse.isSuccess()) this@FavsFragment.products?.remove(product)

                if(this@FavsFragment.isVisible) {
                    if (apiResponse.isSuccess()) {
                        updateFavedItems()
                    } else {
                        ActivityUtils.showApiCallErrorDialog(context, apiResponse);
                    }
                }
            }
        } else {
            // Logged-out removal deletes the row keyed by product id and then refreshes the list
            // right away, with no progress indicator.
            DatabaseManager.daoSession.getFavouriteProductDao().deleteByKey(product.id)
            products?.remove(product)

            updateFavedItems()
        }
    }

    /**
     * Rebuilds the mixed list with news first and then products, and resets the whole adapter
     * rather than notifying about a single removed position.
     */
    internal fun updateFavedItems() {
        val items = ArrayList<Any>()
        items.addAll(news ?: emptyList())
        items.addAll(products ?: emptyList())

        adapter.setItems(items)
        adapter.notifyDataSetChanged()

        updateNoDataViewVisibility()
    }

    /**
     * Uses the adapter's count instead of the caches, so on an empty list the RecyclerView is
     * hidden and the noDataView placeholder is shown.
     */
    private fun updateNoDataViewVisibility() {
        if (adapter.itemCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.pageContent).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.noDataView).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.pageContent).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.noDataView).visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Attaches args as the fragment's arguments, which the framework keeps when it recreates
         * the fragment.
         */
        fun newInstance(args: Bundle?): FavsFragment {

            val fragment = FavsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
