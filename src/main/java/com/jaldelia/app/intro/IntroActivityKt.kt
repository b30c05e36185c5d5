@file:JvmName("IntroActivityKt")

package com.jaldelia.app.intro

/**
 * Shared-preference key names.
 */
const val SP_LAST_VERSION = "last_version"

const val SP_INTRO_VIEWED = "intro_viewed"

/**
 * Fixed page count used by IntroPagerAdapter.
 */
const val NUM_OF_PAGES = 4
