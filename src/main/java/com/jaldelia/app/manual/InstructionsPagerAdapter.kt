/*
 * Feeds the instruction pager one ManualInstructionPageFragment per content item, passing each
 * fragment its content and page number in a Bundle.
 */
package com.jaldelia.app.manual

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import uk.co.syrodex.common.ui.viewpager.SaveStateFragmentStatePagerAdapter

class InstructionsPagerAdapter(
    val pages: List<InstructionContent>,
    fm: FragmentManager
) : SaveStateFragmentStatePagerAdapter(fm) {
    /**
     * Example: position 0 puts pages[0] with page number 1, while a position at or past count
     * yields a fragment with an empty bundle. Content that is neither ManualStep nor ManualVideo
     * gets only the page number.
     */
    override fun getItem(position: Int): Fragment {
        if (position < count) {
            val bundle = Bundle()
            val content = pages[position]
            when (content) {
                is ManualStep -> {
                    bundle.putParcelable(ManualInstructionPageFragment.BUNDLE_MANUAL_PAGE, content)
                }
                is ManualVideo -> {
                    bundle.putParcelable(ManualInstructionPageFragment.BUNDLE_MANUAL_PAGE, content)
                }
            }
            bundle.putInt(ManualInstructionPageFragment.BUNDLE_PAGE_NUMBER, position + 1)
            return ManualInstructionPageFragment.newInstance(bundle)
        }
        val bundle = Bundle()
        return ManualInstructionPageFragment.newInstance(bundle)
    }

    override fun getCount(): Int = pages.size

}
