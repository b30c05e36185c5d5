/*
 * Reads and writes notification rows through the greenDAO session held by DatabaseManager,
 * offering list, unread count, single load, batch store, update and delete-all operations. A batch
 * store writes each notification and its action buttons inside one database transaction. If any
 * insert fails or throws, the whole batch is rolled back.
 */
package com.jaldelia.app.notifications

import android.util.Log
import com.jaldelia.app.db.DatabaseManager
import com.jaldelia.app.greendao.NotificationsDao

object NotificationsManager {

    private val TAG = NotificationsManager::class.java.simpleName

    /**
     * A null orderDate adds no ordering clause. True sorts by Date ascending and false sorts it
     * descending.
     */
    fun loadAll(orderDate: Boolean? = null): List<Notifications> {
        return DatabaseManager.daoSession.notificationsDao.queryBuilder().apply {
            if (orderDate != null) {
                if (orderDate) {
                    orderAsc(NotificationsDao.Properties.Date)
                } else {
                    orderDesc(NotificationsDao.Properties.Date)
                }
            }
        }.list()
    }

    /**
     * Returns only the number of rows whose Read flag is false, not the rows themselves.
     */
    fun loadUnread(): Long {
        return DatabaseManager.daoSession.notificationsDao.queryBuilder().apply {
            where(NotificationsDao.Properties.Read.eq(false))
        }.count()
    }

    fun loadAllOrderedByOrder(): List<Notifications> {
        return DatabaseManager.daoSession.notificationsDao.queryBuilder().apply {
            // Sorts by Id descending so the highest ids come first; Date is not consulted.
            orderDesc(NotificationsDao.Properties.Id)
        }.list()
    }

    fun loadById(id: Long): Notifications? {
        return DatabaseManager.daoSession.notificationsDao.load(id)
    }

    fun storeNotifications(notificationsList: List<Notifications>): Boolean {
        val notificationsDao = DatabaseManager.daoSession.notificationsDao
        val actionButtonDao = DatabaseManager.daoSession.actionButtonDao
        val db = DatabaseManager.daoSession.database
        db.beginTransaction()
        try {
            notificationsList.forEach { notifications ->
                if (notificationsDao.insertOrReplace(notifications) < 0L) return false
                notifications.actionButtons.forEach {
                    // Each button takes the parent's id after the parent's insertOrReplace,
                    // linking it to the stored notification.
                    it.notificationId = notifications.id
                    if (actionButtonDao.insertOrReplace(it) < 0L) return false
                }
            }
            db.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Cannot store Notifications", e)
        } finally {
            db.endTransaction()
        }
        return false
    }

    fun deleteAll() {
        DatabaseManager.daoSession.notificationsDao.deleteAll()

    }

    fun updateNotifications(notifications: Notifications): Boolean {
        try {
            DatabaseManager.daoSession.notificationsDao.update(notifications)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Cannot update Notifications", e)
        }
        return false
    }


}
