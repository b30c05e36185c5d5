/*
 * A fragment with no state of its own: it inflates the settings layout and, once the view exists,
 * sets the title from a string resource.
 */
package com.jaldelia.app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment

class SettingsFragment : TitledFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.settings_title))
    }

    companion object {
        /**
         * Builds the fragment and hands it the given arguments, which may be null.
         */
        fun newInstance(args: Bundle?): SettingsFragment {
            val fragment = SettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
