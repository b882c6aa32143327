/*
 * Serves as the base for tab fragments that share the action bar, its search and bell menu, and a
 * bottom padding that follows the mini player. In onCreate it takes the NavigationViewModel and
 * MessagesViewModel from the activity, so every fragment of that activity sees the same state.
 * Mini-player changes go to the updateListBottomPadding hook. A change to the notification flag
 * rebuilds the options menu, and that rebuild picks the bell icon.
 */
package com.raltalin.lamusica.ui20.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.NavigationViewModel
import com.raltalin.lamusica.ui20.fragment.notifications.messages.MessagesViewModel
import com.raltalin.lamusica.util20.ActionBarUtil

abstract class BaseNavigationFragment : Fragment() {

    /**
     * Set only in onCreate, and only while an activity is attached; subclasses read it from
     * onViewCreated, which runs after onCreate.
     */
    lateinit var navigationViewModel: NavigationViewModel

    /**
     * Read by onCreateOptionsMenu to choose the bell icon; it stays false until the first value
     * arrives.
     */
    private var hasNotifications = false
    /**
     * Scoped to the activity, so the notification state and the fetched data outlive any one
     * fragment and are shared between tabs.
     */
    private val messagesViewModel: MessagesViewModel by lazy {
        ViewModelProvider(requireActivity())[MessagesViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let { activity ->

            navigationViewModel = ViewModelProvider(requireActivity())[NavigationViewModel::class.java]

            // Observed with this fragment as owner, so the observer is removed when this fragment
            // is destroyed.
            navigationViewModel.isMiniPlayerVisible
                .observe(this) { isMiniPlayerVisible ->
                    if (isMiniPlayerVisible != null) {
                        // Only non-null values reach the hook, so subclasses always get a real
                        // Boolean.
                        updateListBottomPadding(isMiniPlayerVisible)
                    }
                }

            // Fetches run when the flag is null or false; once one fragment has set it to true,
            // later fragments skip every fetch below.
            if (messagesViewModel.hasNotifications.value == null || !messagesViewModel.hasNotifications.value!!) {
                messagesViewModel.getSponsored()
                // Load Notifications
                // If activity and logged
                if (activity is MainActivityV2) {
                    // The token arrives through a callback, and authenticated notifications are
                    // requested only when it is non-empty.
                    activity.getIdToken() { token ->
                        if (!token.isNullOrEmpty()) {
                            messagesViewModel.getAuthNotifications(token)
                        }
                    }
                }
                messagesViewModel.getMessages(requireContext())
            }

            // Bell action
            messagesViewModel.hasNotifications.observe(this) { result ->
                hasNotifications = result!!
                // The menu is rebuilt, so onCreateOptionsMenu runs again and reads the new
                // hasNotifications value.
                requireActivity().invalidateOptionsMenu()
            }
        }

        // Without this, the menu callbacks below would not be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs each time the menu is prepared, so whichever tab is shown puts back the same home
        // icon, empty title and background color.
        ActionBarUtil.setActionBarHomeIcon(this, R.drawable.ic_user_icon_home)
        ActionBarUtil.showHideActionBarCustomView(this, true)
        ActionBarUtil.setActionBarTitle(this, "")
        ActionBarUtil.displayHomeAsUpEnabled(this, true)
        ActionBarUtil.setActionBarColor(
            this,
            requireContext().resources.getColor(R.color.lamusica_background_color)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_action, menu)
        // The bell is inflated after search, so bell_action must exist for findItem below.
        inflater.inflate(R.menu.bell_action, menu)

        val bellMenuItem = menu.findItem(R.id.bell_action)
        if (hasNotifications) {
            bellMenuItem.setIcon(R.drawable.unread_notification)
        } else {
            bellMenuItem.setIcon(R.drawable.bell)
        }
    }


    /**
     * Does nothing by default; subclasses with a list override it.
     */
    open fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {}
}
