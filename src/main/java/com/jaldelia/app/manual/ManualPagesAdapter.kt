/*
 * Renders each manual index entry as a full page. The title is the index and name, followed by
 * every content item of every content block, in order, each as its own view. Text and table items
 * become WebViews loaded with the item's HTML, and image items become ImageViews filled by Glide.
 * All of them go into one container that is rebuilt on each bind.
 */
package com.jaldelia.app.manual

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.GlideApp
import com.jaldelia.app.R
import com.jaldelia.app.manual.product.ProductImage
import uk.co.syrodex.common.ui.recyclerview.BaseViewHolder

class ManualPagesAdapter(
    private val items: List<Manual.Index>
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_manual_page, parent, false)
        )

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.titleTextView).text = "${item.index} ${item.name}"
        }

        val indexContentContainer =
            holder.itemView.findViewById<LinearLayout>(R.id.indexContentContainer)
        // Holders are reused, so the blocks of the page bound before are cleared first.
        indexContentContainer.removeAllViews()

        item.contentBlocks.forEach { block ->
            val contents = block.content
            contents.forEach { content ->
                when (content.typeId) {
                    Manual.TEXT_CONTENT -> {
                        content as Manual.StringContent
                        addTextContent(
                            content.content,
                            indexContentContainer
                        )
                    }
                    Manual.IMAGE_CONTENT -> {
                        content as Manual.ImageContent
                        addImageContent(
                            content.content,
                            indexContentContainer
                        )
                    }
                    Manual.TABLE_CONTENT -> {
                        content as Manual.TableContent
                        addTableContent(
                            content,
                            indexContentContainer
                        )
                    }
                }
            }
        }
    }

    /**
     * The view is inflated with attachToRoot false so the container's layout params apply, then
     * added explicitly. The HTML string is loaded as text/html in UTF-8 against a fixed base URL.
     */
    private fun addTextContent(content: String, container: ViewGroup) {
        val contentLayoutId = R.layout.index_content_webview
        val layout = LayoutInflater.from(container.context).inflate(contentLayoutId, container, false) as WebView
        initWebView(layout)
        layout.loadDataWithBaseURL("x-data://base", content, "text/html", "utf-8", null)
        container.addView(layout)
    }

    /**
     * Glide loads image.link asynchronously, so the view is added empty and filled once the image
     * arrives.
     */
    private fun addImageContent(image: ProductImage, container: ViewGroup) {
        val contentLayoutId = R.layout.index_content_image
        val layout = LayoutInflater.from(container.context).inflate(contentLayoutId, container, false) as ImageView
        GlideApp.with(container)
            .load(image.link)
            .into(layout)
        container.addView(layout)
    }

    /**
     * Follows the same path as text content, but takes its HTML from the table item's content.
     */
    private fun addTableContent(content: Manual.TableContent, container: ViewGroup) {
        val contentLayoutId = R.layout.index_content_webview
        val layout = LayoutInflater.from(container.context).inflate(contentLayoutId, container, false) as WebView
        initWebView(layout)
        layout.loadDataWithBaseURL("x-data://base", content.content, "text/html", "utf-8", null)
        container.addView(layout)
    }

    /**
     * Colour 0 is fully transparent, so the page background shows behind the HTML. Wide viewport
     * is off and zoom is allowed.
     */
    private fun initWebView(webView: WebView) {
        webView.setBackgroundColor(0)
        with(webView.settings) {
            javaScriptEnabled = true
            useWideViewPort = false
            setSupportZoom(true)
            defaultFontSize = 10
        }
    }

}
