package com.jaldelia.app.notifications

import java.util.LinkedList

internal class RecoverQueue : LinkedList<Int>() {
    // Each position is queued at most once
    override fun add(element: Int): Boolean {
        // A repeated add returns false, so each position is redrawn once per drain.
        if (contains(element)) return false
        return super.add(element)
    }
}
