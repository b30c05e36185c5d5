/*
 * A stateless fragment that shows the training layout and, after the view is created, sets its
 * title from a string resource.
 */
package com.jaldelia.app.training

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment

class TrainingFragment : TitledFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.training_title))
    }

    companion object {
        /**
         * Factory that attaches the caller's argument Bundle, which may be null, to a new
         * instance.
         */
        fun newInstance(args: Bundle?): TrainingFragment {
            val fragment = TrainingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
