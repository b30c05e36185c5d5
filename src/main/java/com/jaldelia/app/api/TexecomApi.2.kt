package com.jaldelia.app.api

/**
 * Also used as the custom-param key in ApiResponse.
 */
const val API_ERROR_CODE: String = "error_code"

/**
 * Favourite type codes for news and products.
 */
const val FAV_TYPE_NEWS: Int = 1

const val FAV_TYPE_PRODUCT: Int = 2
