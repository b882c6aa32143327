/*
 * Supplies ViewPager2 with the walkthrough's explanation pages: location, notifications, tracking
 * and privacy at positions 0 to 3.
 */
package com.raltalin.lamusica.ui20.fragment.permissions

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PermissionsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {

        return when (position) {
            0 -> LocationPermissionFragment.newInstance()
            1 -> NotificationsPermissionFragment.newInstance()
            2 -> TrackingFragment.newInstance()
            3 -> PrivacyFragment.newInstance()
            else -> PrivacyFragment.newInstance()
        }
    }
    override fun getItemCount(): Int {
        // Five pages are reported, so position 4 falls to the else branch and gets a second
        // PrivacyFragment.
        return 5
    }
}
