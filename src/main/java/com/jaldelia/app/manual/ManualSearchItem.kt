/*
 * Immutable search result whose equality, hashing and copy come from its four fields.
 */
package com.jaldelia.app.manual

data class ManualSearchItem(
    val index: Int,
    val keywords: String,
    val searchedText: String,
    val matchesCount: Int
)
