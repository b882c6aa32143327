/*
 * Hosts the notification center screen, a ViewPager2 filled by NotificationCenterAdapter with a
 * TabLayout kept in step by TabLayoutMediator. The views are looked up in onViewCreated, and the
 * adapter and mediator are wired later in onActivityCreated, so both lateinit view fields are
 * already set when they are used. Because onCreate enables the options menu, onPrepareOptionsMenu
 * runs and sets the action bar's back icon, title and up navigation.
 */
package com.raltalin.lamusica.ui20.fragment.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.raltalin.lamusica.R
import com.raltalin.lamusica.util20.ActionBarUtil

class NotificationCenterFragment : Fragment() {

    private lateinit var notificationCenterPager: ViewPager2
    private lateinit var notificationCenterTabs: TabLayout

    private lateinit var notificationCenterAdapter: NotificationCenterAdapter

    companion object {
        fun newInstance(): NotificationCenterFragment {
            return NotificationCenterFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onPrepareOptionsMenu is never invoked, and none of the action bar
        // setup below happens.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notificationCenterPager = view.findViewById(R.id.notificacion_center_pager)
        notificationCenterTabs = view.findViewById(R.id.notification_center_tabs)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        notificationCenterAdapter = NotificationCenterAdapter(this)
        notificationCenterPager.adapter = notificationCenterAdapter

        // The mediator creates one tab per adapter page and labels it in this lambda. attach()
        // fills the tabs and keeps tab selection in sync with the pager, so without it the
        // TabLayout stays empty.
        TabLayoutMediator(notificationCenterTabs, notificationCenterPager) { tab, position ->
            when(position) {
                0 -> tab.text = resources.getString(R.string.your_notifications)
                else -> tab.text = resources.getString(R.string.your_subscriptions)
            }
        }.attach()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ActionBarUtil.setActionBarHomeIcon(this, R.drawable.ic_back)
        ActionBarUtil.showHideActionBarCustomView(this, false)
        val title: String = resources.getString(R.string.notification_center)
        ActionBarUtil.setActionBarTitle(this, title)
        ActionBarUtil.displayHomeAsUpEnabled(this, true)
    }

}
