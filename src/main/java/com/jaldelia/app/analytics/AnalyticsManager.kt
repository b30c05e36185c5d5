/*
 * Logs one Firebase Analytics "select_content" event, packing the caller's category, action and
 * name into the event's parameter bundle.
 */
package com.jaldelia.app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.jaldelia.app.TexecomApplication

object AnalyticsManager {
    @JvmStatic
    fun logEvent(category: String, action: String, name: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
            // Unlike the other two parameters, this key is a custom string rather than a
            // predefined FirebaseAnalytics parameter name.
            putString("action", action)
            putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        }
        FirebaseAnalytics.getInstance(TexecomApplication.context).logEvent("select_content", bundle)
    }
}
