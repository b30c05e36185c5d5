/*
 * Shows the manuals landing screen, where three cards hand off to the host activity's search page,
 * barcode scanner or manuals lookup page. onCreateView inflates the layout and keeps it in
 * content. onViewCreated then sets the title, wires the cards and calls updateUI, which fills the
 * headers and descriptions from the current translation.
 */
package com.jaldelia.app.manual

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.jaldelia.app.MainActivity
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.translations.TranslationManager

class ManualsGuidepostFragment : TitledFragment() {

	companion object {
		fun newInstance(args: Bundle?): ManualsGuidepostFragment {
			val fragment = ManualsGuidepostFragment()
			fragment.arguments = args
			return fragment
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_manuals_guidepost, container, false).also {
			content = it
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Set the title
		val translation = TranslationManager.INSTANCE.translation
		(activity as MainActivity).setHeaderTitle(translation.manuals)

		// Each handler casts the host to MainActivity, so a click throws ClassCastException if
		// this fragment sits in any other activity.
		view.findViewById<CardView>(R.id.searchView).setOnClickListener {
			(activity as MainActivity).showSearchPage()
		}
		view.findViewById<CardView>(R.id.scanView).setOnClickListener {
			(activity as MainActivity).requestBarcodeScanner()
		}
		view.findViewById<CardView>(R.id.lookupView).setOnClickListener {
			(activity as MainActivity).showManualsPage()
		}

		// Update the UI
		updateUI()
	}

	/**
	 * Reads the current translation again on every call, so calling it again sets all six texts in
	 * the active language.
	 */
	fun updateUI() {
		val translation = TranslationManager.INSTANCE.translation
		setTextView(R.id.searchHeader, translation.search)
		setTextView(R.id.scanHeader, translation.scan)
		setTextView(R.id.lookupHeader, translation.lookup)
		setTextView(R.id.productText, translation.search_text)
		setTextView(R.id.lookupText, translation.lookup_text)
		setTextView(R.id.scanText, translation.scan_text)
	}
}
