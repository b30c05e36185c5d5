package com.jaldelia.app.notifications

internal fun intrinsicWidth(buttons: List<SwipeHelper.UnderlayButton>): Float {
    // reduce throws on an empty list, so an empty list returns 0 here.
    if (buttons.isEmpty()) return 0.0f
    val widthList = buttons.map { it.intrinsicWidth }
    return widthList.reduce { acc, fl -> acc + fl }
}
