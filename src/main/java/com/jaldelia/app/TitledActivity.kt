package com.jaldelia.app

import android.widget.TextView
import com.jaldelia.app.ui.TexecomProgressBarActivity

/**
 * An activity whose layout carries its own header title in headerTitleView.
 */
open class TitledActivity : TexecomProgressBarActivity() {

    fun setTitle(title: String, type: Int) {
        findViewById<TextView>(R.id.headerTitleView)?.text = title
    }
}
