/*
 * Supplies the two pages of a settings ViewPager2. Page 0 is the profile when isLoggedIn is true
 * and the auth page otherwise. Every other position gets the settings page.
 */
package com.raltalin.lamusica.ui20.fragment.settings.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.raltalin.lamusica.ui20.fragment.settings.fragment.ProfileTabFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.SettingsTabFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.UserAuthTabFragment

class SettingsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Read only inside createFragment, so a change takes effect only when page 0 is created again.
     */
    var isLoggedIn: Boolean = false

    private val TABS: Int = 2

    override fun getItemCount(): Int = TABS

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            if (isLoggedIn) ProfileTabFragment.newInstance() else UserAuthTabFragment.newInstance()
        } else {
            SettingsTabFragment.newInstance()
        }
    }
}
