@file:JvmName("IntroFragmentKt")

package com.jaldelia.app.intro

/**
 * Bundle keys written by IntroPagerAdapter.getItem; readers must use the same keys.
 */
const val BUNDLE_TEXT = "text"

const val BUNDLE_IMAGE = "image"

const val BUNDLE_WIDTH_RATIO = "width_ratio"
