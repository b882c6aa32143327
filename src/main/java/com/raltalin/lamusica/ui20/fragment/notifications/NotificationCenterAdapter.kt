/*
 * Feeds the notification center pager: it reports exactly one page, and createFragment returns a
 * fresh messages tab fragment whatever position it is given.
 */
package com.raltalin.lamusica.ui20.fragment.notifications

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.raltalin.lamusica.ui20.fragment.notifications.messages.MessagesTabFragment

class NotificationCenterAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val TABS = 1

    override fun getItemCount(): Int {
        return TABS
    }

    override fun createFragment(position: Int): Fragment {
        return MessagesTabFragment.newInstance()
    }

}
