/*
 * Shows a search box over a list of manual pages that filters as the user types and reports a
 * picked result to a host callback. The host supplies pages and listeners. Every keystroke goes to
 * the adapter's filter, and a data observer swaps the list for a no-results view when nothing
 * matches. Translated labels are applied once the view exists and can be reapplied later through
 * updateUI.
 */
package com.jaldelia.app.manual

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.translations.TranslationManager
import kotlinx.android.synthetic.main.fragment_search.*
import uk.co.syrodex.common.ui.recyclerview.decorator.OffsetItemDecorator
import uk.co.syrodex.common.util.DimensionUtils
import uk.co.syrodex.common.util.UIUtil

class ManualSearchFragment : TitledFragment() {

    /**
     * Replaced each time pages is set; the text watcher and data observer always read this field,
     * so they act on the current adapter.
     */
    private var adapter: ManualSearchAdapter? = null
    private var onCancelClickListener: (() -> Unit)? = null

    var onSearchItemClickListener: ((searchItem: ManualSearchItem) -> Unit)? = null
    /**
     * The setter writes to the view's result list, so pages must be set only after onViewCreated.
     */
    var pages: List<Manual.Index> = listOf()
        set(value) {
            field = value
            // Clicks from this adapter go through onSearchItemClicked, so the keyboard is hidden
            // before the host is told.
            adapter = ManualSearchAdapter(value) { searchItem ->
                onSearchItemClicked(searchItem)
            }
            registerAdapterObserver()
            this.searchRecyclerView.adapter = adapter
        }

    fun setOnCancelClickListener(listener: (() -> Unit)?) {
        onCancelClickListener = listener
    }

    companion object {
        fun newInstance(args: Bundle?) =
            ManualSearchFragment().apply {
                arguments = args
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        setContent(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keyboard is hidden before the host's cancel callback runs.
        searchCancel.setOnClickListener {
            UIUtil.hideSoftKeyboard(searchView)
            onCancelClickListener?.invoke()
        }

        val layoutManager = LinearLayoutManager(context)
        searchRecyclerView.layoutManager = layoutManager

        // Add divider
        searchRecyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )

        // Add dimensions between items
        searchRecyclerView.addItemDecoration(
            OffsetItemDecorator(
                DimensionUtils.convertDpToPx(8F, context),
                OffsetItemDecorator.PADDING_BOTTOM, OffsetItemDecorator.PADDING_BOTTOM
            )
        )

        // Built from whatever pages holds at this point, which is an empty list if the host has
        // not set it yet.
        adapter = ManualSearchAdapter(pages) { searchedItem ->
            onSearchItemClickListener?.invoke(searchedItem)
        }
        registerAdapterObserver()

        searchView.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Each text change, including one made by setSearchText, reruns the adapter's
                // filter on the full current text.
                adapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        updateUI()
    }

    /**
     * Does nothing until TranslationManager has a translation loaded; it can be called again to
     * relabel the view when translations change.
     */
    fun updateUI() {
        TranslationManager.INSTANCE.translation?.let { translation ->
            setEditTextHint(com.jaldelia.app.R.id.searchView, translation.typeToSearch)
            setTextView(com.jaldelia.app.R.id.noResultsTextView, translation.searchHintEnterText)
            setTextView(com.jaldelia.app.R.id.searchCancel, translation.cancel)
        }
    }

    fun requestSearchFocus() {
        // Posting delays the focus request and keyboard until the view has been attached and laid
        // out.
        searchView.post {
            searchView.requestFocusFromTouch()
            val inputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.showSoftInput(searchView, 0)
        }
    }

    fun getSearchText() = searchView.text.toString()

    fun setSearchText(text: String) {
        searchView.setText(text)
    }

    private fun onSearchItemClicked(searchItem: ManualSearchItem) {
        UIUtil.hideSoftKeyboard(searchView)
        this.onSearchItemClickListener?.invoke(searchItem)
    }

    /**
     * Only whole-set change notifications toggle the views; item-range notifications leave the
     * visibility as it is.
     */
    private fun registerAdapterObserver() {
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                adapter?.let {
                    when {
                        // For example, a filter that leaves 3 items shows the list, and one that
                        // leaves 0 shows noResultsView.
                        it.itemCount > 0 -> {
                            searchRecyclerView.visibility = View.VISIBLE
                            noResultsView.visibility = View.GONE
                        }
                        else -> {
                            searchRecyclerView.visibility = View.GONE
                            noResultsView.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }
}
