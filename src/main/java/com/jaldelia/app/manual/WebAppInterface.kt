package com.jaldelia.app.manual

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface

class WebAppInterface(private val mContext: Context) {

    /**
     * Called from the web page when a link is clicked; only logs the URL
     */
    @JavascriptInterface
    fun clickLink(url: String) {
        Log.i("XXX", "### Click link: " + url)
    }
}
