/*
 * Shows a two-tab settings screen, a profile page and a settings page, in a ViewPager2 linked to a
 * TabLayout. The tab titles are set by position. Whenever the shared user profile changes, the
 * pager adapter is rebuilt with a logged-in flag and the pager returns to the first page. About 50
 * ms after setup, the settings tab is selected. Because the fragment registers for the options
 * menu, onPrepareOptionsMenu runs and sets up the action bar.
 */
package com.raltalin.lamusica.ui20.fragment.settings.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.NavigationViewModel
import com.raltalin.lamusica.ui20.fragment.settings.adapter.SettingsPagerAdapter
import com.raltalin.lamusica.util20.ActionBarUtil

class AppSettingsFragment : Fragment() {
    /**
     * Obtained from the activity scope, so the user profile it holds is shared with the activity.
     */
    private lateinit var navigationViewModel: NavigationViewModel

    private lateinit var appSettingsTabs: TabLayout
    private lateinit var settingsPager: ViewPager2
    private lateinit var settingsPagerAdapter: SettingsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true)
        navigationViewModel =
            ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_app_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These views are looked up here so they are ready for onActivityCreated, which runs after
        // this.
        appSettingsTabs = view.findViewById(R.id.app_settings_tabs)
        settingsPager = view.findViewById(R.id.settings_pager)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        settingsPagerAdapter = SettingsPagerAdapter(this@AppSettingsFragment)
        settingsPager.adapter = settingsPagerAdapter
        // Position 0 gets the profile title, and every other position gets the settings title.
        TabLayoutMediator(
            appSettingsTabs,
            settingsPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                if (position == 0) tab.text = resources.getString(R.string.profile) else tab.text =
                    resources.getString(R.string.settings)
            }).attach()

        // Observed with the view lifecycle as owner, so the observer is removed with the view;
        // the isAdded check stops work if the fragment is not attached.
        activity?.let { activity ->
            navigationViewModel.userProfile.observe(viewLifecycleOwner, { userProfile ->
                if (isAdded) {
                    // A fresh adapter is created and assigned, which makes the pager rebuild its
                    // pages. isLoggedIn is true only for a non-null profile.
                    settingsPagerAdapter = SettingsPagerAdapter(this@AppSettingsFragment)
                    settingsPagerAdapter.isLoggedIn = userProfile != null
                    settingsPager.adapter = settingsPagerAdapter
                    // Each profile update, such as a login, scrolls back to the profile page.
                    settingsPager.setCurrentItem(0, true)
                }
            })
        }

        // Select the settings tab after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            // This posted block runs 50 ms later on the main thread, after this method has
            // returned. It selects page 1 in both the pager and the tab strip.
            settingsPager.setCurrentItem(1, true)
            appSettingsTabs.getTabAt(1)!!.select()
        }, 50)
    }

    /**
     * Hides the view of the tab at position 0. Nothing happens if there is no tab at that
     * position.
     */
    private fun showHideMessagesTab(isLoggedIn: Boolean) {
        val tab: TabLayout.Tab? = appSettingsTabs.getTabAt(0)
        if (tab != null) {
            val tabView: View = tab.view
            tabView.visibility = View.GONE
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Each time the menu is prepared, the custom action bar view is hidden, the home icon
        // becomes a back arrow and the title is cleared.
        ActionBarUtil.showHideActionBarCustomView(this, false)
        ActionBarUtil.setActionBarHomeIcon(this, R.drawable.ic_back)
        ActionBarUtil.setActionBarTitle(this, "")
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no bundle.
         */
        fun newInstance(): AppSettingsFragment {
            return AppSettingsFragment()
        }
    }
}
