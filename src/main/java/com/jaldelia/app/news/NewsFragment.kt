/*
 * Shows a scrollable list of news items, fetching updates in the background and keeping the
 * server's last-updated time in shared preferences. onViewCreated sets up the list and its
 * adapter, and onResume either redisplays the cached news list or calls refreshData, which stores
 * fetched items through NewsManager and reloads them in order. Favourite taps go to the server
 * when a user is logged in, and otherwise to a local favourites table whose ids are mirrored in an
 * in-memory list. The adapter exists before onResume uses it because Android calls onViewCreated
 * before onResume.
 */
package com.jaldelia.app.news

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.MainActivity
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.analytics.AnalyticsManager
import com.jaldelia.app.api.FAV_TYPE_NEWS
import com.jaldelia.app.api.TexecomApi
import com.jaldelia.app.db.DatabaseManager
import com.jaldelia.app.translations.TranslationManager
import com.jaldelia.app.user.AccountManager
import java.util.Date
import kotlinx.coroutines.CommonPool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.UI
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.syrodex.common.api.ApiResponse
import uk.co.syrodex.common.api.util.ActivityUtils
import uk.co.syrodex.common.ui.recyclerview.decorator.OffsetItemDecorator
import uk.co.syrodex.common.util.DimensionUtils

open class NewsFragment : TitledFragment() {

    /**
     * Subclasses set this to true so that each refresh keeps only favourited items.
     */
    protected open val favsOnly = false
    /**
     * Ids of news favourited while logged out, or null while a user is logged in; this same list
     * object is handed to the adapter.
     */
    private var locallyFavedNews: ArrayList<Long>? = null
    private lateinit var adapter: NewsAdapter
    /**
     * Result of the last successful refresh; while it is non-null, onResume redisplays it instead
     * of calling the server again.
     */
    var news: List<News>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_news, container, false)
        setContent(rootView)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(TranslationManager.INSTANCE.translation.news)
        setIcon(R.drawable.subheader_news)

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.pageContent).layoutManager = layoutManager
        // An 8dp offset, converted to pixels for the current screen density.
        requireView().findViewById<RecyclerView>(R.id.pageContent).addItemDecoration(OffsetItemDecorator(DimensionUtils.convertDpToPx(8f, context), OffsetItemDecorator.PADDING_BOTTOM, OffsetItemDecorator.PADDING_BOTTOM))

        // Favourites are kept in the local database only while no user is logged in
        locallyFavedNews = if(!AccountManager.isLoggedIn()) {
            // Collected into a mutable ArrayList so later favourite taps can add and remove ids.
            DatabaseManager.daoSession.favouriteNewsDao.loadAll().map {it.id}.toCollection(ArrayList())
        } else {
            null
        }

        // The adapter starts empty and gets its data from onResume or refreshData.
        adapter = NewsAdapter(emptyList(), locallyFavedNews, {onNewsClicked(it)}, {onNewsFavClicked(it)})
        requireView().findViewById<RecyclerView>(R.id.pageContent).adapter = adapter

        updateUI()
    }

    fun updateUI() {
        setTextView(R.id.news_help, TranslationManager.INSTANCE.translation.favouriteDescription)
    }

    override fun onResume() {
        super.onResume()
        if(news == null) {
            refreshData()
        } else {
            news?.let {
                adapter.setNews(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun refreshData() {
        launch(UI) {
            showProgress()
            val apiResponse: ApiResponse<NewsServerData> = withContext(Dispatchers.Default) {
                // A missing value gives 0, so the first request passes Date(0), the epoch, as the
                // last-checked time.
                val lastCheckedTimeInStorage = PreferenceManager.getDefaultSharedPreferences(context!!).getLong(SP_NEWS_LAST_UPDATED, 0)
                val lastChecked = Date(lastCheckedTimeInStorage)

                // Runs on the Default dispatcher, so the network call and database writes stay off
                // the main thread.
                val apiResponse = TexecomApi.getNews(AccountManager.user.id, lastChecked, TranslationManager.INSTANCE.currentLanguageCode)

                if(apiResponse.isSuccess()) {
                    NewsManager.storeNews(apiResponse.data!!.newsList)
                    // The reload covers all stored news, not just this response, so items fetched
                    // earlier are still shown.
                    news = NewsManager.loadAllOrderedByOrder()

                    // Subclasses that override favsOnly see only favourited items; the filter runs
                    // after the full reload, before the list is kept for the next resume.
                    if(favsOnly) {
                        news = news!!.filter {it.isFav}
                    }
                }

                apiResponse
            }
            hideProgress()
            // When the fragment is not visible, the news field is still updated but the timestamp
            // is not saved, so the next refresh asks again from the old time.
            if (isVisible) {
                if (apiResponse.isSuccess()) {
                    context?.let {
                        PreferenceManager.getDefaultSharedPreferences(it)
                                .edit()
                                .putLong(SP_NEWS_LAST_UPDATED, apiResponse.data!!.lastUpdated.time)
                                .apply()
                    }

                    if (news != null) {
                        adapter.setNews(news!!)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    ActivityUtils.showApiCallErrorDialog(context, apiResponse)
                }
            }
        }
    }

    /**
     * Open so that subclasses can change tap handling; the cast requires the host activity to be a
     * MainActivity.
     */
    protected open fun onNewsClicked(news: News) {
        val activity = activity as MainActivity
        AnalyticsManager.logEvent("News Item Loaded From News List", "News Item Loaded", news.title)
        activity.showNewsDetailPage(news)
    }

    private fun onNewsFavClicked(news: News) {
        if(AccountManager.isLoggedIn()) {
            launch(UI) {
                showProgress()
                val apiResponse = withContext(CommonPool) {
                    // Asks the server for the opposite of the current state; the object and its
                    // stored copy are flipped only after success.
                    val apiResponse = TexecomApi.updateFavourite(AccountManager.user.id, news.id, FAV_TYPE_NEWS, !news.isFav)

                    if (apiResponse.isSuccess()) {
                        news.isFav = !news.isFav
                        NewsManager.updateNews(news)
                    }

                    return@withContext apiResponse
                }

                hideProgress()

                if(isVisible) {
                    if(apiResponse.isSuccess()) {
                        // The tapped News object was changed in place, so redrawing is enough
                        // without calling setNews.
                        adapter.notifyDataSetChanged()
                    } else {
                        ActivityUtils.showApiCallErrorDialog(context, apiResponse)
                    }
                }
            }
        } else {
            // Logged-out toggles touch only the local table and id list, with no network call; a
            // null list counts as not favourited.
            if(locallyFavedNews?.contains(news.id) ?: false) {
                DatabaseManager.daoSession.getFavouriteNewsDao().deleteByKey(news.id)
                locallyFavedNews?.remove(news.id)
            } else {
                DatabaseManager.daoSession.getFavouriteNewsDao().insertOrReplace(FavouriteNews(news.id))
                locallyFavedNews?.add(news.id)
            }
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Always creates the base class, so favsOnly is false for fragments made here.
         */
        fun newInstance(args: Bundle?): NewsFragment {
            val fragment = NewsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
