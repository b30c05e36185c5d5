package com.jaldelia.app

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.jaldelia.app.translations.TranslationManager

/**
 * The cloud page in a WebView; its host sets the header and asks canGoBack on back.
 */
class CloudFragment : Fragment() {
    private lateinit var webView: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = inflater.inflate(R.layout.fragment_cloud, container, false) as WebView
        val title = TextUtils.htmlEncode(TranslationManager.INSTANCE.translation.texecom_cloud)
        webView.loadDataWithBaseURL(null, "<h1>$title</h1>", "text/html", "UTF-8", null)
        return webView
    }

    /**
     * True when the WebView went back a page, so the back press is used up.
     */
    fun canGoBack(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    companion object {
        fun newInstance(args: Bundle?): CloudFragment {
            val fragment = CloudFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
