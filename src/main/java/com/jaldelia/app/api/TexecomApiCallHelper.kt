/*
 * Turns a failed HTTP reply into an ApiResponse for the shared ApiCallHelper flow. The base class
 * hands processErrorResponse the status code and raw body. This override replaces apiResponse with
 * a new failed response holding that code, then adds the server's error message and error code
 * when the body parses as JSON.
 */
package com.jaldelia.app.api

import android.content.Context
import android.text.TextUtils
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import uk.co.syrodex.common.api.ApiCallHelper
import uk.co.syrodex.common.api.ApiResponse

class TexecomApiCallHelper<T>(baseUrl: String, useCache: Boolean = false, cacheFileName: String? = null, context: Context? = null) : ApiCallHelper<T>(baseUrl, useCache, cacheFileName, context) {
    override fun processErrorResponse(statusCode: Int, responseBody: String) {
        Log.w(TAG, "Request call not successful")
        // A new object is built so no message or custom param from an earlier call carries over.
        apiResponse = ApiResponse()
        apiResponse.httpResponseCode = statusCode
        apiResponse.isSuccess = false
        try {
            if (!TextUtils.isEmpty(responseBody)) {
                responseJson = JSONObject(responseBody)
                apiResponse.errorMessage = responseJson.optString(getJSONErrorMessageKey())
                // A message made only of whitespace counts as no message
                if (apiResponse.errorMessage != null) {
                    // The predicate strips every character at or below the space character, so
                    // control characters go too: a body message of "\t\n" trims to empty and
                    // becomes null.
                    if (apiResponse.errorMessage.trim({ it <= ' ' }).isEmpty()) {
                        apiResponse.errorMessage = null
                    }
                }
                val errorCode = responseJson.optString(API_ERROR_CODE)
                // Callers read the code back with the same API_ERROR_CODE key.
                if (errorCode != null) apiResponse.addCustomParam(API_ERROR_CODE, errorCode)
            }
        } catch (exception: JSONException) {
            // On malformed JSON the response keeps only the status code and the failure flag.
            Log.e(TAG, "Corrupted JSON data", exception)
        }
    }

    companion object {
        val TAG: String = TexecomApiCallHelper::class.java.simpleName
    }
}
