package com.jaldelia.app.manual.productrange

import android.util.Log
import com.jaldelia.app.db.DatabaseManager
import com.jaldelia.app.greendao.ProductRangeDao

/**
 * Simple Manager class for [ProductRange] objects.
 */
object ProductRangeManager {

    private val TAG = ProductRangeManager::class.java.simpleName

    /**
     * @param order Specify 'true' if ascending, 'false' if descending, `null` for no specific order.
     */
    fun loadAll(order: Boolean? = null): List<ProductRange> {
        val queryBuilder = DatabaseManager
            .daoSession
            .productRangeDao
            .queryBuilder()

        // With a null order no sorting is added, so rows come back in whatever order the database
        // returns them.
        order?.let { asc ->
            if (asc)
                queryBuilder.orderAsc(ProductRangeDao.Properties.Order)
            else
                queryBuilder.orderDesc(ProductRangeDao.Properties.Order)
        }

        return queryBuilder.list()
    }

    /**
     * Stores the given [ProductRange] list to the database.
     * Returns false if something wrong happened, true otherwise.
     */
    fun storeProductRanges(productRanges: List<ProductRange>): Boolean {
        try {
            // One transaction for the whole list; rows whose key already exists are replaced
            // rather than duplicated.
            DatabaseManager.daoSession.productRangeDao.insertOrReplaceInTx(productRanges)
        } catch (ex: Exception) {
            Log.e(TAG, "Cannot store product ranges", ex)
            // The exception is only logged, so callers must check the result.
            return false
        }
        return true
    }

    fun deleteAll() {
        DatabaseManager.daoSession.productRangeDao.deleteAll()
    }

}
