/*
 * A parcelable record of a page number, an image URL and text, marked deprecated in favour of
 * ManualStep.
 */
package com.jaldelia.app.manual

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Deprecated(message = "Use ManualStep class instead")
@Parcelize
data class ManualInstructionPage(val number: Int, val imageUrl: String, val text: String) :
    Parcelable
