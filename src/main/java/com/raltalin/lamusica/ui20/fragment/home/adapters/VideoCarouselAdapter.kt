/*
 * Supplies pages for a carousel that seems endless: ViewPager2 sees Integer.MAX_VALUE pages, and
 * each page gets a VideoCardFragment built from the item at position modulo list size.
 */
package com.raltalin.lamusica.ui20.fragment.home.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.raltalin.lamusica.model20.HomepageContent
import com.raltalin.lamusica.ui20.fragment.home.VideoCardFragment

class VideoCarouselAdapter(
    private val rowItems: ArrayList<HomepageContent>,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = Integer.MAX_VALUE

    override fun createFragment(position: Int): Fragment {
        // Use modulo to repeat the data set
        val index = position % rowItems.size
        // With 4 items, page 9 maps to 9 % 4 = 1, the second item.
        val item = rowItems[index]
        // Pass data to fragment
        return VideoCardFragment.newInstance(item)
    }
}
