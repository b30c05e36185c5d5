/*
 * Holds a server notifications response mapped by Gson from has_changes, last_update and
 * notifications_items. The date is parsed through a dedicated adapter, and the defaults are false,
 * epoch time zero and an empty list.
 */
package com.jaldelia.app.notifications

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.jaldelia.app.util.gson.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter
import java.util.Date

data class NotificationsServerData(
    @Expose
    @SerializedName("has_changes")
    var hasChanges: Boolean = false,
    @Expose
    @SerializedName("last_update")
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter::class)
    var lastUpdated: Date = Date(0L),
    @Expose
    @SerializedName("notifications_items")
    var notificationsList: List<Notifications> = listOf()
)
