package com.jaldelia.app.news

/**
 * Renaming this key orphans any value already stored under it.
 */
const val SP_NEWS_LAST_UPDATED = "news_last_updated"
