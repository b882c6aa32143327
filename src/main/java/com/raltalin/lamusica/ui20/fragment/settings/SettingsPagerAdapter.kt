/*
 * Supplies the two pages of a settings ViewPager2. The first page depends on login state, and the
 * second is always the settings tab.
 */
package com.raltalin.lamusica.ui20.fragment.settings

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.raltalin.lamusica.ui20.fragment.settings.fragment.ProfileTabFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.SettingsTabFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.UserAuthTabFragment

class SettingsPagerAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {

    private val TABS = 2
    /**
     * Only createFragment reads this, so a change takes effect when page 0 is next created, not on
     * a fragment already shown.
     */
    var isLoggedIn = false

    override fun getItemCount(): Int
         = TABS

    override fun createFragment(position: Int): Fragment {
        return if(position == 0) {
            if(isLoggedIn) {
                ProfileTabFragment.newInstance()
            } else {
                UserAuthTabFragment.newInstance() as Fragment
            }
        } else {
            SettingsTabFragment.newInstance() as Fragment
        }
    }
}
